/*
 * Survey parameter header that Gson parses and Sugar ORM stores. It ties an sb_pk_id and a head
 * title to a scheme and carries the list of parameters for that header.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

/**
 * Sugar ORM table "survey_param", read back through scheme_list_new.SurveyParam. schemeCateId is set locally.
 */
@Table(name = "survey_param")
class SurveyParam : SugarRecord() {
    @SerializedName("sb_pk_id")
    @Expose
    var sbPkId: String? = null

    @SerializedName("head_title")
    @Expose
    var headTitle: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    @SerializedName("param_data")
    @Expose
    var paramData: List<ParamDatum>? = null

    var schemeCateId: String? = null
}
