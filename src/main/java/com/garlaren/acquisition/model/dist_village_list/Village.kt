package com.garlaren.acquisition.model.dist_village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

/**
 * Sugar ORM table "village". The id is a non-null String so it fits both String and String? sinks.
 */
@Table(name = "village")
class Village : SugarRecord() {
    @SerializedName("village_id")
    @Expose
    var villageId: String = ""

    @SerializedName("village_name")
    @Expose
    var villageName: String? = null

    @SerializedName("taluka_id")
    @Expose
    var talukaId: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    override fun toString(): String {
        return villageName.toString()
    }
}
