/*
 * One zone-list row, read by Gson from the "id" and "zone" keys.
 */
package com.garlaren.acquisition.model.zone_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("zone")
    @Expose
    var zone: String? = null

    /**
     * ArrayAdapter-style lists show this text; a null zone gives the string "null".
     */
    override fun toString(): String {
        return zone.toString()
    }
}
