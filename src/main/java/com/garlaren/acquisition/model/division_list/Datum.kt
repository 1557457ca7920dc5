/*
 * One division entry from the division list reply.
 */
package com.garlaren.acquisition.model.division_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("division_name")
    @Expose
    var divisionName: String? = null

    /**
     * Shows the division name; a null name renders as "null".
     */
    override fun toString(): String {
        return divisionName.toString()
    }
}
