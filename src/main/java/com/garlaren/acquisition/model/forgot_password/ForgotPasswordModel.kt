/*
 * Top-level Gson wrapper: the forgot password reply sits under result.
 */
package com.garlaren.acquisition.model.forgot_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
