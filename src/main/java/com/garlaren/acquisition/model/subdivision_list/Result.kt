/*
 * Status, message and the subdivision list; data stays null when the reply has no data key.
 */
package com.garlaren.acquisition.model.subdivision_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null
}
