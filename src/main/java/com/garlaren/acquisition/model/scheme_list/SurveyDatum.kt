/*
 * Groups one survey heading with its list of ParamDatum items, parsed by Gson and kept in the
 * survey_param_title table through SugarRecord.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name="survey_param_title")
class SurveyDatum : SugarRecord() {
    @SerializedName("head_id")
    @Expose
    var headId: String? = null
    @SerializedName("head_title")
    @Expose
    var headTitle: String? = null
    @SerializedName("head_title_marathi")
    @Expose
    var headTitleMarathi: String? = null
    @SerializedName("param_data")
    @Expose
    var paramData: List<ParamDatum>? = null
    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null
    @SerializedName("survey_comment_req")
    @Expose
    var surveyCommentReq: String? = null
    var isInspection:String? = null
    var siteId:String? = null
}
