/*
 * Top-level Gson wrapper: the update check reply sits under result.
 */
package com.garlaren.acquisition.model.force_update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForceUpdateModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
