/*
 * Location lists for schemes. The district, taluka and village lists reuse the Sugar records from
 * dist_village_list, so parsed items are already records; pada uses this package's Pada type.
 */
package com.garlaren.acquisition.model.scheme_list

import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WorkLocation {
    @SerializedName("district")
    @Expose
    var district: List<District>? = null

    @SerializedName("taluka")
    @Expose
    var taluka: List<Taluka>? = null

    @SerializedName("village")
    @Expose
    var village: List<Village>? = null

    @SerializedName("pada")
    @Expose
    var pada: List<Pada>? = null
}
