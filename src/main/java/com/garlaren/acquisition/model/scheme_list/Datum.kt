/*
 * Scheme record that serves both as a Gson target and as a Sugar ORM entity in the "schemes"
 * table. Ids, dates and the logo are kept as strings exactly as received. Nested site data, survey
 * parameters and the work location are filled by Gson alongside the scalar fields.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "schemes")
class Datum : SugarRecord() {
    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * The six date fields form two groups of three, "jir" and "jsr", each with aloc, comp and disc
     * dates kept as raw strings with no format checks.
     */
    @SerializedName("jir_lst_aloc_date")
    @Expose
    var jirLstAlocDate: String? = null

    @SerializedName("jir_lst_comp_date")
    @Expose
    var jirLstCompDate: String? = null

    @SerializedName("jir_lst_disc_date")
    @Expose
    var jirLstDiscDate: String? = null

    @SerializedName("jsr_lst_aloc_date")
    @Expose
    var jsrLstAlocDate: String? = null

    @SerializedName("jsr_lst_comp_date")
    @Expose
    var jsrLstCompDate: String? = null

    @SerializedName("jsr_lst_disc_date")
    @Expose
    var jsrLstDiscDate: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    @SerializedName("scheme_name")
    @Expose
    var schemeName: String? = null

    @SerializedName("scheme_type")
    @Expose
    var schemeType: String? = null

    /**
     * Nested lists and the work location stay null when their keys are missing, so callers must
     * check before iterating or reading them.
     */
    @SerializedName("site_data")
    @Expose
    var siteData: List<SiteDatum>? = null

    @SerializedName("survey_param")
    @Expose
    var surveyParam: List<SurveyParam>? = null

    @SerializedName("work_location")
    @Expose
    var workLocation : WorkLocation? = null



}
