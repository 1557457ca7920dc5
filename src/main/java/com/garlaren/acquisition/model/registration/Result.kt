/*
 * Registration reply, with status and message only and no data field.
 */
package com.garlaren.acquisition.model.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null
}
