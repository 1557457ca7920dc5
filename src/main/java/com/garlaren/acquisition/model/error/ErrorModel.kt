/*
 * Gson wrapper matching the JSON that AsyncInteractor builds for non-JSON error bodies.
 */
package com.garlaren.acquisition.model.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
