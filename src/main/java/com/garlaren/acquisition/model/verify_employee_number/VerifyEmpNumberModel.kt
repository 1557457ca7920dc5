/*
 * Top-level Gson wrapper: the employee number check reply sits under result.
 */
package com.garlaren.acquisition.model.verify_employee_number

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyEmpNumberModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
