/*
 * Logged-in user's profile from the login reply. Every field is a nullable string, ids and flags
 * included, and stays null when its key is missing.
 */
package com.garlaren.acquisition.model.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("access_token")
    @Expose
    var accessToken: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("profile_pic")
    @Expose
    var profilePic: String? = null

    /**
     * Ids arrive as strings, like the String ids in the dist_village_list records.
     */
    @SerializedName("district_id")
    @Expose
    var districtId: String? = null

    @SerializedName("taluka_id")
    @Expose
    var talukaId: String? = null

    @SerializedName("district_name")
    @Expose
    var districtName: String? = null

    @SerializedName("office_id")
    @Expose
    var officeId: String? = null

    @SerializedName("field_office_id")
    @Expose
    var fieldOfficeId: String? = null

    /**
     * is_missing is a string, so checking it means comparing text, not reading a boolean.
     */
    @SerializedName("is_missing")
    @Expose
    var isMissing: String? = null
}
