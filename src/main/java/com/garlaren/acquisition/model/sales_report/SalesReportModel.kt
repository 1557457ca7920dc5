/*
 * Gson wrapper whose single field carries the sales report response's "result" object.
 */
package com.garlaren.acquisition.model.sales_report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SalesReportModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
