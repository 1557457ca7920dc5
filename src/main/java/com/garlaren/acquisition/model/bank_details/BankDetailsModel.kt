/*
 * Gson target for a bank lookup reply whose JSON keys are upper-case BANK, BRANCH, CITY and MICR;
 * any key the JSON lacks leaves its property null.
 */
package com.garlaren.acquisition.model.bank_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BankDetailsModel {
    @SerializedName("BANK")
    @Expose
    var BANK: String? = null

    @SerializedName("BRANCH")
    @Expose
    var BRANCH: String? = null

    @SerializedName("CITY")
    @Expose
    var CITY: String? = null

    @SerializedName("MICR")
    @Expose
    var MICR: String? = null
}
