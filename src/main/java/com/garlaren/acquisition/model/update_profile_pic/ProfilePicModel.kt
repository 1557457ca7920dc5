/*
 * Top-level Gson wrapper: the profile picture reply sits under result.
 */
package com.garlaren.acquisition.model.update_profile_pic

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfilePicModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
