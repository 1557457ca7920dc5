package com.garlaren.acquisition.model.dist_village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

/**
 * Sugar ORM table "district". The id is a non-null String so it fits both String and String? sinks.
 */
@Table(name = "district")
class District : SugarRecord() {
    @SerializedName("district_id")
    @Expose
    var districtId: String = ""

    @SerializedName("district_name")
    @Expose
    var districtName: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    override fun toString(): String {
        return districtName.toString()
    }
}
