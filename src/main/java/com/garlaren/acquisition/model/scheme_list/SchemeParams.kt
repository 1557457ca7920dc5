/*
 * Stores label rows read from JSON in the scheme_params table through SugarRecord, each tied to a
 * scheme only by the schemeId string. All five fields stay null when their keys are absent.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "scheme_params")
class SchemeParams : SugarRecord() {
    @SerializedName("header_title")
    @Expose
    var headerTitle: String? = null
    @SerializedName("label_name")
    @Expose
    var labelName: String? = null
    @SerializedName("label_title")
    @Expose
    var labelTitle: String? = null
    @SerializedName("label_value")
    @Expose
    var labelValue: String? = null
    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null
}
