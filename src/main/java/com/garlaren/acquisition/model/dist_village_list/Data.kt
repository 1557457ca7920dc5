/*
 * Three lists from one reply, typed as the Sugar ORM records District, Taluka and Village, so
 * parsed items are already Sugar records.
 */
package com.garlaren.acquisition.model.dist_village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("district")
    @Expose
    var district: List<District>? = null

    @SerializedName("taluka")
    @Expose
    var taluka: List<Taluka>? = null

    @SerializedName("village")
    @Expose
    var village: List<Village>? = null
}
