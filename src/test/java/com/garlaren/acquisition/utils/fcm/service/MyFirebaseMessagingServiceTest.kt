/*
 * Feeds FCM messages to MyFirebaseMessagingService through handleIntent with a RECEIVE intent, and
 * then checks the notification the service posts. A data message with type lineman_work_allocation
 * produces a notification whose tap intent opens MainDashboard with "from" and "not_type" extras.
 * A notification-style message with another type opens the dashboard without them. Both messages
 * land on the high-importance channel "notify_001".
 */
package com.garlaren.acquisition.utils.fcm.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.view.activity.MainDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** FCM messages handed to the app's messaging service as Firebase's SDK hands them on (handleIntent, RECEIVE). */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    /**
     * A getter, so the manager is looked up from the current application each time it is read, not
     * captured once.
     */
    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() { TestHost.setUp() }

    private fun receive(vararg extras: Pair<String, String>) {
        // Each call gets a fresh random message id, so no two deliveries share one.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "100000000000").putExtra("google.message_id", "0:" + java.util.UUID.randomUUID())
        for ((k, v) in extras) intent.putExtra(k, v)
        // A new service instance is created for each message, so nothing in the service carries
        // over between receive calls.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().handleIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun workAllocationDataMessageNotifiesAndOpensDashboardWithExtras() {
        // Plain extras with no gcm.n.* keys, so this arrives as a data message with type, title
        // and message at the top level.
        receive("type" to "lineman_work_allocation", "title" to "New work", "message" to "Survey 3 sites in Hadapsar")
        val channel = manager.getNotificationChannel("notify_001")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // The work-allocation path posts its notification under id 0.
        val n = shadowOf(manager).getNotification(0)
        assertEquals("notify_001", n.channelId)
        assertEquals("New work", shadowOf(n).contentTitle)
        assertEquals("Survey 3 sites in Hadapsar", shadowOf(n).contentText)
        // savedIntent is the Intent wrapped by the PendingIntent, and it shows what a tap would
        // open.
        val opened = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainDashboard::class.java.name, opened.component!!.className)
        assertEquals("notification", opened.getStringExtra("from"))
        assertEquals("lineman_work_allocation", opened.getStringExtra("not_type"))
    }

    @Test
    fun notificationMessageWithOtherTypeOpensPlainDashboard() {
        // The gcm.n.* extras make this a notification message, as the test name says; its body
        // holds the JSON with type, title and message.
        receive("gcm.n.e" to "1", "gcm.n.title" to "Notice",
            "gcm.n.body" to """{"type":"general","title":"Notice","message":"Office closed on Monday"}""")
        // Exactly one notification is posted, so a single message is not shown twice.
        assertEquals(1, shadowOf(manager).size())
        // This path posts under id 1, while the data message above used 0.
        val n = shadowOf(manager).getNotification(1)
        assertEquals("notify_001", n.channelId)
        assertEquals("Office closed on Monday", shadowOf(n).contentText)
        val opened = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainDashboard::class.java.name, opened.component!!.className)
        // A type other than lineman_work_allocation gets no "from" extra, so the dashboard opens
        // with no notification extras.
        assertNull(opened.getStringExtra("from"))
    }
}
