/*
 * Summary figures with actual and target values for enquiries and sales. All four are strings,
 * unlike Report's integer counts, so any arithmetic or comparison with them needs parsing first.
 */
package com.garlaren.acquisition.model.sales_report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Todays {
    @SerializedName("enquiry")
    @Expose
    var enquiry: String? = null

    @SerializedName("sale")
    @Expose
    var sale: String? = null

    @SerializedName("target_enquiry")
    @Expose
    var targetEnquiry: String? = null

    @SerializedName("target_sale")
    @Expose
    var targetSale: String? = null
}
