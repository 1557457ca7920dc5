package com.garlaren.acquisition.model.dist_village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

/**
 * Sugar ORM table "taluka". The id is a non-null String so it fits both String and String? sinks.
 */
@Table(name = "taluka")
class Taluka : SugarRecord() {
    @SerializedName("taluka_id")
    @Expose
    var talukaId: String = ""

    @SerializedName("taluka_name")
    @Expose
    var talukaName: String? = null

    @SerializedName("district_id")
    @Expose
    var districtId: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    override fun toString(): String {
        return talukaName.toString()
    }
}
