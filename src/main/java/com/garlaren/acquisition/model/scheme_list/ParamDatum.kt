/*
 * Parameter definition read by Gson and stored by Sugar ORM in the "param_datum" table. It holds
 * limits, validation type, English and Marathi titles and an OptionKey list, mostly as nullable
 * strings. The last five fields are non-null with defaults, so they keep usable values when the
 * JSON leaves their keys out.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "param_datum")
class ParamDatum : SugarRecord() {
    /**
     * The min and max limits stay strings and either may be null, so range checks must parse them
     * first.
     */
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
     * Because this is typed Any, Gson builds whatever JSON value appears: a string, a Double, a
     * map or a list.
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

    @SerializedName("lable_prefix")
    @Expose
    var lablePrefix: String? = null

    @SerializedName("opt_type")
    @Expose
    var optType: String? = null

    @SerializedName("option_key")
    @Expose
    var optionKey: List<OptionKey>? = null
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

    @SerializedName("pk_head_id")
    @Expose
    var pkHeadId: String? = null

    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    @SerializedName("survey_comment_req")
    @Expose
    var surveyCommentReq: String? = null

    @SerializedName("label_value")
    @Expose
    var labelValue: String = ""

    /**
     * Defaults to "0" instead of an empty string, unlike the other four defaulted fields.
     */
    @SerializedName("verified")
    @Expose
    var verified: String = "0"

    @SerializedName("comment")
    @Expose
    var comment: String = ""


    @SerializedName("is_verified_field")
    @Expose
    var isVerifiedField: String = ""

    @SerializedName("is_disc")
    @Expose
    var isDisc: String = ""

}
