/*
 * One section entry from the section list reply.
 */
package com.garlaren.acquisition.model.section_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("section_name")
    @Expose
    var sectionName: String? = null

    /**
     * Shows the section name; a null name renders as "null".
     */
    override fun toString(): String {
        return sectionName.toString()
    }
}
