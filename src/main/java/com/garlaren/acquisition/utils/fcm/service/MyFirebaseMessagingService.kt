/*
 * Receives Firebase Cloud Messaging messages and turns each payload into a system notification
 * that opens MainDashboard. onMessageReceived reads two sources: the notification body, parsed as
 * a JSON string, and the data map, wrapped as a JSONObject. readPayload copies the known keys into
 * the instance fields and then calls sendNotification, which reads those fields. The fields are
 * shared state, so a key missing from a payload keeps the value from any earlier payload handled
 * by this service instance.
 */
package com.garlaren.acquisition.utils.fcm.service

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.fcm.NotificationUtils
import com.garlaren.acquisition.view.activity.MainDashboard
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object{
        private val TAG = MyFirebaseMessagingService::class.java.getSimpleName()
    }
    private var strOrderId: String = ""
    private var strMessage: String = ""
    private var strRestId: String = ""
    private var strClientId: String = ""
    private var strObjectId: String = ""
    private var strTitle: String = ""
    private var strType: String? = null
    private var strNotificationType: String? = null
    private var strLogo: String = ""

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        LTU.LE(TAG, "token::new")

    }
    /**
     * The two checks are independent, so a message carrying both a notification and data is read
     * twice and can post two notifications.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        LTU.LE(TAG, "From: " + remoteMessage.from)
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LTU.LE(TAG, "Notification Body: " + remoteMessage.getNotification()!!.getBody())
            try{
                // The notification body must be a JSON object string. Any other body throws, is
                // logged, and yields no notification from this part.
                readPayload(JSONObject(remoteMessage.getNotification()!!.getBody()))
            } catch (e: Exception) {
                LTU.LE(TAG, "Exception: " + e.message)
            }

        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size > 0) {
            readPayload(JSONObject(remoteMessage.getData()))
        }
    }


    /**
     * Each key is optional, and getString turns non-string values into text. JSON and null-pointer
     * errors are printed, and any later steps are skipped.
     */
    fun readPayload(json: JSONObject){
        try {
            LTU.LE(TAG, json.toString() + "")

            if (json.has("message")) {
                strMessage = json.getString("message")
            }

            if (json.has("type")) {
                strNotificationType = json.getString("type")
            }


            if (json.has("title")) {
                strTitle = json.getString("title")
            }

            if (json.has("object_id")) {
                strObjectId = json.getString("object_id")
            }

            if (json.has("client_id")) {
                strClientId = json.getString("client_id")
            }

            if (json.has("rest_id")) {
                strRestId = json.getString("rest_id")
            }

            if (json.has("order_id")) {
                strOrderId = json.getString("order_id")
            }

            if (json.has("logo")) {
                strLogo = json.getString("logo")
            }

            refreshScreenIfVisible(strNotificationType)
            sendNotification()

        } catch ( e:  JSONException) {
            e.printStackTrace()
        } catch ( e:  NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The notification type chooses the notification id and the intent. "lineman_work_allocation"
     * uses id 0 and a MainDashboard intent with "from"="notification" and "not_type" extras. Any
     * other type uses id 1 and a plain MainDashboard intent. Notifications of the same kind
     * therefore replace each other.
     */
    private fun sendNotification() {

        var notiId:Int =0


        var intent: Intent? = null
        var pendingIntent:PendingIntent? = null

        try {
            // If no payload so far set a type, the null assertion throws and the exception is
            // caught. The intent stays null and notiId stays 0. The intent assertion at
            // getActivity then throws too, so the notification is still posted, but with no tap
            // action.
            when(strNotificationType!!){
                "lineman_work_allocation" -> {

                    notiId = 0
                    intent  = Intent(this, MainDashboard::class.java);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from","notification")
                    intent.putExtra( "not_type", strNotificationType)
                }


                else -> {
                    notiId = 1
                    intent = Intent(this, MainDashboard::class.java);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }


        try {
            // Request code 0 together with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent, whose extras are overwritten by the newest. FLAG_IMMUTABLE stops
            // those extras from being changed by whoever fires the intent.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent!!, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);
        }catch (e:Exception){
            e.printStackTrace()
        }
        var soundUri: Uri  = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The strType field is passed as the summary text, and the notification type is not used
        // for it.
        NotificationUtils.displayNotification(notiId, this, strType, strTitle, strMessage, R.drawable.notification_logo, pendingIntent);

    }

    private fun refreshScreenIfVisible(strNotificationType: String?) {
    }
}
