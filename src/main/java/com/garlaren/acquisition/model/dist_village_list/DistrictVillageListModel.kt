/*
 * Top-level Gson wrapper holding the district, taluka and village reply under result.
 */
package com.garlaren.acquisition.model.dist_village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DistrictVillageListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
