/*
 * Top-level Gson wrapper: the section list reply sits under result.
 */
package com.garlaren.acquisition.model.section_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SectionListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
