/*
 * Holds one finished survey for a site in the submitted_survey_data table through SugarRecord.
 * Every field is a nullable String that Gson reads and writes under its snake_case key. Flags,
 * times, coordinates, signatures and photos are all strings here, so callers compare and convert
 * them as text. The record links to its site and scheme only through matching siteId and schemeId
 * strings.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "submitted_survey_data")
class SubmittedSurveyData : SugarRecord() {

    /**
     * Kept as text, so any numeric check on it needs an explicit parse.
     */
    @SerializedName("accuracy")
    @Expose
    var accuracy: String? = null
    @SerializedName("approve_comment")
    @Expose
    var approveComment: String? = null
    @SerializedName("benef_name")
    @Expose
    var benefName: String? = null
    @SerializedName("benef_relation")
    @Expose
    var benefRelation: String? = null
    /**
     * Each of the three signature fields, this one, officerSign and seSign, is a single String.
     */
    @SerializedName("benef_sign")
    @Expose
    var benefSign: String? = null
    @SerializedName("discrepancy")
    @Expose
    var discrepancy: String? = null
    @SerializedName("district_id")
    @Expose
    var districtId: String? = null
    /**
     * isApprove, isNetworkAvail and isUpload are Strings, not Booleans, so checking one is a
     * string comparison. A null means the key was absent or null in the JSON.
     */
    @SerializedName("is_approve")
    @Expose
    var isApprove: String? = null
    @SerializedName("is_network_avail")
    @Expose
    var isNetworkAvail: String? = null
    @SerializedName("is_upload")
    @Expose
    var isUpload: String? = null
    @SerializedName("network_sims")
    @Expose
    var networkSims: String? = null
    @SerializedName("officer_name")
    @Expose
    var officerName: String? = null
    @SerializedName("officer_sign")
    @Expose
    var officerSign: String? = null
    /**
     * Only photos 1 to 3 have a matching landmark field. Photos 4 to 6 have none.
     */
    @SerializedName("photo_1")
    @Expose
    var photo1: String? = null
    @SerializedName("photo_1_landmark")
    @Expose
    var photo1Landmark: String? = null
    @SerializedName("photo_2")
    @Expose
    var photo2: String? = null
    @SerializedName("photo_2_landmark")
    @Expose
    var photo2Landmark: String? = null
    @SerializedName("photo_3")
    @Expose
    var photo3: String? = null
    @SerializedName("photo_3_landmark")
    @Expose
    var photo3Landmark: String? = null
    @SerializedName("photo_4")
    @Expose
    var photo4: String? = null
    @SerializedName("photo_5")
    @Expose
    var photo5: String? = null
    @SerializedName("photo_6")
    @Expose
    var photo6: String? = null
    @SerializedName("report_type")
    @Expose
    var reportType: String? = null
    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null
    @SerializedName("se_name")
    @Expose
    var seName: String? = null
    @SerializedName("se_sign")
    @Expose
    var seSign: String? = null
    @SerializedName("site_address")
    @Expose
    var siteAddress: String? = null
    @SerializedName("site_id")
    @Expose
    var siteId: String? = null
    @SerializedName("site_lat_long")
    @Expose
    var siteLatLong: String? = null
    /**
     * Unlike the List<SurveyDatum> in SiteDatum, the survey data here is one String, as is
     * verificationData. It fits a single column, and any structure inside must be parsed by the
     * caller.
     */
    @SerializedName("survey_data")
    @Expose
    var surveyData: String? = null
    @SerializedName("survey_status")
    @Expose
    var surveyStatus: String? = null
    @SerializedName("survey_time")
    @Expose
    var surveyTime: String? = null
    @SerializedName("upload_copy")
    @Expose
    var uploadCopy: String? = null
    @SerializedName("verification_data")
    @Expose
    var verificationData: String? = null
    @SerializedName("verification_remark")
    @Expose
    var verificationRemark: String? = null

}
