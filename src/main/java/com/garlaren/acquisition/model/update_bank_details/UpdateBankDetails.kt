/*
 * Top-level Gson wrapper: the bank details update reply sits under result.
 */
package com.garlaren.acquisition.model.update_bank_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateBankDetails {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
