/*
 * Top-level Gson wrapper: the OTP check reply sits under result.
 */
package com.garlaren.acquisition.model.verify_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOtpModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
