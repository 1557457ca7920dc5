/*
 * Top-level Gson wrapper: the division list reply sits under result.
 */
package com.garlaren.acquisition.model.division_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DivisionListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
