/*
 * Gson wrapper whose single field carries the schedule date response's "result" object.
 */
package com.garlaren.acquisition.model.schedule_date

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScheduleDateModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
