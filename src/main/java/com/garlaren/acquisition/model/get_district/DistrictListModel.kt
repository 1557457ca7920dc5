/*
 * Top-level Gson wrapper: the district list reply sits under result.
 */
package com.garlaren.acquisition.model.get_district

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DistrictListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
