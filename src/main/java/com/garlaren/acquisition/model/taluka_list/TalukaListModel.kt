/*
 * Top-level Gson wrapper: the taluka list reply sits under result.
 */
package com.garlaren.acquisition.model.taluka_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TalukaListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
