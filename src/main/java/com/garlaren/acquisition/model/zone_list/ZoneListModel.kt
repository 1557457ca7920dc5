/*
 * Top-level Gson model of the zone-list response, wrapping its "result" object.
 */
package com.garlaren.acquisition.model.zone_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ZoneListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
