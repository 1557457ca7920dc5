/*
 * Taluka entry from the taluka list call. Its keys are taluka_id and taluka, not the taluka_name
 * key used by the stored Taluka record.
 */
package com.garlaren.acquisition.model.taluka_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("taluka_id")
    @Expose
    var talukaId: String? = null

    @SerializedName("taluka")
    @Expose
    var taluka: String? = null

    /**
     * Shows the taluka name; a null name renders as "null".
     */
    override fun toString(): String {
        return taluka.toString()
    }
}
