/*
 * Top-level Gson wrapper: the user active status reply sits under result.
 */
package com.garlaren.acquisition.model.user_active_status

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserActiveStatusModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
