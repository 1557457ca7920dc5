/*
 * Top-level Gson wrapper: the profile edit reply sits under result.
 */
package com.garlaren.acquisition.model.edit_profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EditProfileModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
