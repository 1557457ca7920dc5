/*
 * Top-level Gson wrapper: the subdivision list reply sits under result.
 */
package com.garlaren.acquisition.model.subdivision_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubdivisionListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
