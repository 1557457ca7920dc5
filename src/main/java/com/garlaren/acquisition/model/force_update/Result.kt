/*
 * Update check result with status and message. Gson leaves data as one raw string and does no
 * splitting, so the numbers must be split out after parsing.
 */
package com.garlaren.acquisition.model.force_update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data is "-"-joined integers: versionCode-forceUpdate-maintenance-logout.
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
    var data: String? = null
}
