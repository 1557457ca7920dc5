/*
 * Top-level Gson wrapper: the pada status update reply sits under result.
 */
package com.garlaren.acquisition.model.update_pada

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePadaModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
