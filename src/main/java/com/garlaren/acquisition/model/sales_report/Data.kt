/*
 * Sales report payload: a list of per-name Report rows plus one Todays summary, each null when its
 * key is absent.
 */
package com.garlaren.acquisition.model.sales_report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("report")
    @Expose
    var report: List<Report>? = null

    @SerializedName("todays")
    @Expose
    var todays: Todays? = null
}
