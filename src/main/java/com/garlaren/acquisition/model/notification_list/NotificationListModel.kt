/*
 * Gson target for a notification list response; its single field holds the "result" object, or
 * null.
 */
package com.garlaren.acquisition.model.notification_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationListModel {
    @SerializedName("result")
    @Expose
    var result: Result? = null
}
