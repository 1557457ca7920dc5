/*
 * One subdivision entry from the subdivision list reply.
 */
package com.garlaren.acquisition.model.subdivision_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("subdivision")
    @Expose
    var subdivision: String? = null

    /**
     * Shows the subdivision name; a null name renders as "null".
     */
    override fun toString(): String {
        return subdivision.toString()
    }
}
