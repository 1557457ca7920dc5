/*
 * Top-level Gson wrapper: the work upload reply sits under result.
 */
package com.garlaren.acquisition.model.submit_work

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubmitWorkModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
