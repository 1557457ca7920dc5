/*
 * Gson payload with two plain string lists, read from "label_name" and "rms_name", each null when
 * absent.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("label_name")
    @Expose
    var labelName: List<String>? = null

    @SerializedName("rms_name")
    @Expose
    var rmsName: List<String>? = null
}
