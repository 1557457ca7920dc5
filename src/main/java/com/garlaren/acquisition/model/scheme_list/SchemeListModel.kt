/*
 * Wraps the top-level JSON object, whose result key Gson maps to Result.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SchemeListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null

}
