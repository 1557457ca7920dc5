/*
 * Gson-mapped region record whose fields, id and delete flag included, stay raw strings; its text
 * form is the name alone.
 */
package com.garlaren.acquisition.model.region_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Region {
    @SerializedName("added_date")
    @Expose
    var addedDate: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("is_delete")
    @Expose
    var isDelete: String? = null

    @SerializedName("region")
    @Expose
    var region: String? = null

    /**
     * A null name gives the string "null", since Kotlin's toString on a nullable value returns
     * that.
     */
    override fun toString(): String {
        return region.toString()
    }
}
