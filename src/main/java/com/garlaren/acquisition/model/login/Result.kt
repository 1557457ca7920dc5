package com.garlaren.acquisition.model.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Status, message and the user's Data; data is null when the reply has no data key.
 */
class Result {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null
}
