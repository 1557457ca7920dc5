/*
 * Gson model of the village-list response, holding its top-level "result" object.
 */
package com.garlaren.acquisition.model.village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VillageListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
