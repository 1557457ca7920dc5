/*
 * is_active arrives as a string, so checking it means comparing text, not reading a boolean.
 */
package com.garlaren.acquisition.model.user_active_status

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("is_active")
    @Expose
    var isActive: String? = null
}
