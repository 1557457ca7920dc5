/*
 * Top-level Gson wrapper: the login reply sits under result.
 */
package com.garlaren.acquisition.model.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
