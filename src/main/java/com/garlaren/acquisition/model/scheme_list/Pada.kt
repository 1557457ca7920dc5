/*
 * Pada record read by Gson and stored by Sugar ORM in the "pada" table. Every field, counts and
 * flags included, is a nullable string as received, so numeric work needs parsing first. schemeId
 * and villageId hold the ids of its scheme and village.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "pada")
class Pada : SugarRecord() {
    /**
     * The is_ flags arrive as strings rather than booleans, and nothing here checks or converts
     * their values.
     */
    @SerializedName("is_msedcl")
    @Expose
    var isMsedcl: String? = null
    @SerializedName("is_scheme")
    @Expose
    var isScheme: String? = null
    @SerializedName("is_upload")
    @Expose
    var isUpload: String? = null
    @SerializedName("pada_id")
    @Expose
    var padaId: String? = null
    @SerializedName("pada_name")
    @Expose
    var padaName: String? = null
    /**
     * Pending and work counts are strings too and may be null, so parse them before adding or
     * comparing.
     */
    @SerializedName("pending_count")
    @Expose
    var pendingCount: String? = null
    @SerializedName("scheme_id")
    @Expose
    var schemeId: String? = null

    @SerializedName("work_count")
    @Expose
    var workCount: String? = null
    @SerializedName("village_id")
    @Expose
    var villageId: String? = null
    /**
     * The text form is the pada name alone, or "null" when the name is unset.
     */
    override fun toString(): String {
        return padaName.toString()
    }


}
