/*
 * Top-level Gson wrapper: the circle list reply sits under result.
 */
package com.garlaren.acquisition.model.circle_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CircleListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
