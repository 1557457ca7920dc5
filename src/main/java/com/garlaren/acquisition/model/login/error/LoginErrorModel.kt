/*
 * Gson-mapped wrapper holding the login error response's top-level "result" object, or null.
 */
package com.garlaren.acquisition.model.login.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginErrorModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
