/*
 * Village entry from the village list call. is_selected and is_watersheds are strings, not
 * booleans, and unlike the other list entries it does not override toString.
 */
package com.garlaren.acquisition.model.village_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("village_id")
    @Expose
    var villageId: String? = null

    @SerializedName("village")
    @Expose
    var village: String? = null

    @SerializedName("is_selected")
    @Expose
    var isSelected: String? = null

    @SerializedName("is_watersheds")
    @Expose
    var isWatersheds: String? = null
}
