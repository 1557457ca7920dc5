/*
 * Represents one site record that Gson parses and Sugar ORM saves in the site_info table, carrying
 * beneficiary, location and status values as plain strings. Its surveyData list holds SurveyDatum
 * objects taken from the same JSON. schemeId has no Gson annotation, so the survey_data-style
 * snake_case keys never fill it and its value is left to the caller.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "site_info")
class SiteDatum : SugarRecord() {
    @SerializedName("aadhar_no")
    @Expose
    var aadharNo: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null
    @SerializedName("allocated_date")
    @Expose
    var allocatedDate: String? = null
    @SerializedName("benf_code")
    @Expose
    var benfCode: String? = null
    @SerializedName("benf_name")
    @Expose
    var benfName: String? = null
    @SerializedName("district_id")
    @Expose
    var districtId: String? = null
    @SerializedName("is_on_hold")
    @Expose
    var isOnHold: String? = null
    @SerializedName("jsr_insp_status")
    @Expose
    var jsrInspStatus: String? = null
    @SerializedName("mobile")
    @Expose
    var mobile: String? = null
    @SerializedName("schedule_date")
    @Expose
    var scheduleDate: String? = null
    @SerializedName("se_mobile")
    @Expose
    var seMobile: String? = null
    @SerializedName("site_engineer_name")
    @Expose
    var siteEngineerName: String? = null
    @SerializedName("site_id")
    @Expose
    var siteId: String? = null
    @SerializedName("site_lat_long")
    @Expose
    var siteLatLong: String? = null
    /**
     * Filled from the survey_data JSON array. Each SurveyDatum also has siteId and schemeId
     * fields, whose strings can link its rows back to this site.
     */
    @SerializedName("survey_data")
    @Expose
    var surveyData: List<SurveyDatum>? = null
    @SerializedName("taluka_id")
    @Expose
    var talukaId: String? = null
    @SerializedName("ven_name")
    @Expose
    var venName: String? = null
    @SerializedName("verification_status")
    @Expose
    var verificationStatus: String? = null
    @SerializedName("village_id")
    @Expose
    var villageId: String? = null
    var schemeId:String?=null

    /**
     * Returns only venName through a string template, so a null venName yields the text null
     * rather than an empty string.
     */
    override fun toString(): String {
        return "$venName"
    }

}
