/*
 * One circle entry from the circle list reply.
 */
package com.garlaren.acquisition.model.circle_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("circle_name")
    @Expose
    var circleName: String? = null

    @SerializedName("district_id")
    @Expose
    var districtId: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Shows the circle name in lists; a null name renders as the text "null", because toString on
     * a null String? gives that.
     */
    override fun toString(): String {
        return circleName.toString()
    }
}
