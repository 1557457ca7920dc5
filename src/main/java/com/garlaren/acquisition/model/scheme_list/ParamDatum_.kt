/*
 * Holds one parameter row that Gson fills from the JSON keys named by @SerializedName and that
 * Sugar ORM stores in the verification_data table through the save and query methods inherited
 * from SugarRecord. Sugar builds each column name from the Kotlin field name, not from the JSON
 * key. Renaming a property therefore changes the table while parsing still works.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "verification_data")
class ParamDatum_ : SugarRecord() {
    @SerializedName("fld_max_limit")
    @Expose
    var fldMaxLimit: String? = null
    @SerializedName("fld_min_limit")
    @Expose
    var fldMinLimit: String? = null
    @SerializedName("fld_validate_type")
    @Expose
    var fldValidateType: String? = null
    /**
     * Typed Any? so that Gson keeps whatever JSON value arrives here, whether a string, number,
     * object or array, instead of failing on a non-string value.
     */
    @SerializedName("head_title")
    @Expose
    var headTitle: Any? = null
    @SerializedName("is_fixed")
    @Expose
    var isFixed: String? = null
    @SerializedName("is_validate")
    @Expose
    var isValidate: String? = null
    @SerializedName("is_selected")
    @Expose
    var isSelected: String? = ""
    @SerializedName("lable_prefix")
    @Expose
    var lablePrefix: String? = null
    @SerializedName("opt_type")
    @Expose
    var optType: String? = null
    @SerializedName("other_status")
    @Expose
    var otherStatus: String? = null
    @SerializedName("param_id")
    @Expose
    var paramId: String? = null
    @SerializedName("param_title")
    @Expose
    var paramTitle: String? = null
    @SerializedName("param_title_marathi")
    @Expose
    var paramTitleMarathi: String? = null
    @SerializedName("param_value")
    @Expose
    var paramValue: String? = null
    @SerializedName("pk_head_id")
    @Expose
    var pkHeadId: String? = null
    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null
    @SerializedName("scheme_sub_cate_id")
    @Expose
    var schemeSubCateId: String? = null
    @SerializedName("site_id")
    @Expose
    var siteId: String? = null
    @SerializedName("survey_comment_req")
    @Expose
    var surveyCommentReq: String? = null
    var comment: String? = ""
}
