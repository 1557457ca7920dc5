/*
 * Posts a high-priority, expandable notification on the fixed channel "notify_001" and then plays
 * a sound bundled as raw resource "notf". On Android O and later, the channel is created before
 * notify() so the notification has a valid channel. The caller supplies the id, which decides
 * whether an earlier notification is replaced.
 */
package com.garlaren.acquisition.utils.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationUtils {
    companion object {
        private val TAG = NotificationUtils::class.java.simpleName

        /**
         * Displays notification based on parameters


         * @param mContext     context
         * *
         * @param title        notification title
         * *
         * @param message      notification message
         * *
         * @param iconResource notification icon
         * *
         * @param intent       pending intent to launch activity when notification is clicked
         */
        fun displayNotification(id: Int, mContext: Context, summary: String?, title: String?, message: String?, iconResource: Int, intent: PendingIntent?) {
            // The big-text style shows the whole message when expanded, with the summary as a
            // sub-line. The collapsed view shows only the content text.
            val bigText: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
            bigText.bigText(message)
            bigText.setBigContentTitle(title)
            bigText.setSummaryText(summary)



            // This channel id must match the one created below for Android O and later.
            val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(mContext.getApplicationContext(), "notify_001")
            mBuilder.setContentIntent(intent)
            mBuilder.setSmallIcon(iconResource)
            // Tapping the notification fires the content intent and dismisses the notification.
            mBuilder.setAutoCancel(true)
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(message)
            // Priority affects only devices below Android O. On newer versions the channel's
            // IMPORTANCE_HIGH takes its place.
            mBuilder.priority = NotificationCompat.PRIORITY_MAX
            mBuilder.setStyle(bigText)


            var mNotifyMgr: NotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance, so
                // this call is harmless on repeat notifications.
                var channel = NotificationChannel("notify_001", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH)
                mNotifyMgr.createNotificationChannel(channel)
                mBuilder.setChannelId("notify_001")
            }

            // A notification with the same id replaces the one already shown instead of adding
            // another.
            mNotifyMgr.notify(id, mBuilder.build())
            try {
                // This sound plays in addition to any sound from the channel. A missing resource,
                // a null ringtone or a playback error is caught and printed.
                var soundUri: Uri = Uri.parse("android.resource://" + mContext.packageName + "/raw/notf")
                var ringTone: Ringtone = RingtoneManager.getRingtone(mContext, soundUri)
                ringTone.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }


}
