/*
 * Gson payload holding two lists, designations and regions, each read from its JSON key and null
 * when missing.
 */
package com.garlaren.acquisition.model.region_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("designation")
    @Expose
    var designation: List<Designation>? = null

    @SerializedName("region")
    @Expose
    var region: List<Region>? = null
}
