/*
 * Top-level Gson wrapper: the settings reply sits under result.
 */
package com.garlaren.acquisition.model.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SettingsModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
