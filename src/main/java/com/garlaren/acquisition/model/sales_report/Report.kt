/*
 * One sales report row pairing a name with integer enquiry and sale counts; Gson leaves absent
 * counts null.
 */
package com.garlaren.acquisition.model.sales_report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Report {
    @SerializedName("enquiry")
    @Expose
    var enquiry: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("sale")
    @Expose
    var sale: Int? = null
}
