/*
 * Gson wrapper whose single field carries the resend OTP response's "result" object.
 */
package com.garlaren.acquisition.model.resend_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResendOtpModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
