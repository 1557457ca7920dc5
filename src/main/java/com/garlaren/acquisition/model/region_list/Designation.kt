/*
 * One designation entry from the region list reply.
 */
package com.garlaren.acquisition.model.region_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Designation {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("designation")
    @Expose
    var designation: String? = null

    /**
     * Shows the designation text; a null value renders as "null".
     */
    override fun toString(): String {
        return designation.toString()
    }
}
