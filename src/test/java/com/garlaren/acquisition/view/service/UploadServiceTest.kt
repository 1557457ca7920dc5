package com.garlaren.acquisition.view.service

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.app.AlertDialog
import android.os.Looper
import androidx.core.app.JobIntentService
import android.view.View
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.view.fragments.SurveyFlow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import com.orm.SugarRecord

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadServiceTest {
    private val s = SurveyFlow()

    @Before
    fun setUp() {
        TestHost.setUp()
        s.device()
        // each test has an application of its own; JobIntentService keeps the job scheduler of the first it met
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun online(on: Boolean) = shadowOf(s.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    /** The alarm goes off: its broadcast reaches UploadAlarmReceiver, which queues the service's job; the job runs. */
    private fun fire(am: ShadowAlarmManager, alarm: ShadowAlarmManager.ScheduledAlarm) {
        am.fireAlarm(alarm); s.idle()
        val job = shadowOf(s.app.getSystemService(JobScheduler::class.java)).getPendingJob(UploadAlarmReceiver.UPLOAD_JOB_ID)
        assertEquals(UploadIntentService::class.java.name, job!!.service.className)
        work(Robolectric.buildService(UploadIntentService::class.java).create().get())
    }

    /** What the job scheduler has the service do with the queued work. */
    private fun work(service: UploadIntentService) = UploadIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        .apply { isAccessible = true }.invoke(service, Intent(s.app, UploadIntentService::class.java))

    private fun sent(from: Int) = TestHost.server.requests().drop(from).map { it["path"]!!.substringAfterLast('/') }

    @Test
    fun halfHourAlarmSendsWhatWaitsPadaStatusesFirst() {
        s.login(); s.openScheme()
        online(false)
        // offline: a pada answered No/No and a saved survey wait on the phone
        s.choose(pada = 2)
        s.tap(R.id.fragment_survey_report_rb_mscdcl_no); s.tap(R.id.fragment_survey_report_rb_scheme_no)
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        s.select(R.id.fragment_survey_report_sp_select_pada, 1)
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        s.waitFor("form") { s.row("Owner name") != null }
        s.fillRequired(); s.save()
        assertEquals(listOf("0", "0"), listOf(s.pada("1112").isUpload, s.saved().single().isUpload))

        val am = shadowOf(s.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = am.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(30 * 60 * 1000L, alarm.intervalMs)
        val before = TestHost.server.requests().size
        // still offline: the officer is told, nothing is sent
        ShadowToast.reset()
        fire(am, alarm)
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent(before).size)
        online(true)
        fire(am, am.scheduledAlarms.single())
        // a pada answered while the statuses are on their way waits for the next upload
        SugarRecord.executeQuery("update pada set is_msedcl='Y',is_scheme='N',is_upload='0' where pada_id='1111'")
        s.waitFor("survey uploaded") { s.saved().single().isUpload == "1" }
        assertEquals(listOf("1", "0"), listOf(s.pada("1112").isUpload, s.pada("1111").isUpload))
        assertEquals(listOf("update_pada_status", "benef_register"), sent(before))
        assertEquals("Dattatray Shinde", TestHost.server.submissions().last().fields["benef_name"])
        assertEquals(listOf("N", "N"), TestHost.server.pada("1112").let { listOf(it["is_msedcl"], it["is_scheme"]) })

        // the next alarm sends that pada, then finds nothing waiting
        fire(am, am.scheduledAlarms.single())
        s.waitFor("pada uploaded") { s.pada("1111").isUpload == "1" }
        fire(am, am.scheduledAlarms.single())
        Thread.sleep(500); s.idle()
        assertEquals(listOf("update_pada_status", "benef_register", "update_pada_status"), sent(before))
    }

    @Test
    fun surveyTheServerAlreadyHasIsMarkedUploadedAndTheNextOneFollows() {
        s.login(); s.openScheme()
        online(false)
        s.startSurvey(); s.fillRequired(); s.save() // survey 1 waits on the phone
        val waiting = s.saved().single()
        online(true)
        val seeded = TestHost.server.submissions().size
        // survey 2 is saved online: "Yes" sends the oldest waiting survey (1) at once ...
        s.select(R.id.fragment_survey_report_sp_select_pada, 1)
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        s.waitFor("form") { s.row("Owner name") != null }
        s.answerForm()
        // (the service is created here: its controller would run the main looper later on)
        val service = Robolectric.buildService(UploadIntentService::class.java).create().get()
        s.tap(R.id.fragment_survey_report_txt_submit)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val main = shadowOf(Looper.getMainLooper())
        while (s.param("owner_name").labelValue != "") main.runOneTask()
        poll { TestHost.server.submissions().size == seeded + 1 }
        // ... and the alarm set by that save goes off before the answer is handled: survey 1 goes again
        val alarm = shadowOf(s.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        UploadAlarmReceiver().onReceive(s.app, shadowOf(alarm.operation).savedIntent)
        work(service)
        poll { TestHost.server.requests().count { it["path"]!!.endsWith("benef_register") } == 2 }
        // the server answers "already"; the service marks survey 1 and goes on with survey 2
        s.waitFor("both uploaded") { s.saved().all { it.isUpload == "1" } }
        val stored = TestHost.server.submissions().drop(seeded)
        assertEquals(2, stored.size)
        assertEquals(listOf(waiting.surveyTime, s.saved()[1].surveyTime), stored.map { it.fields["acqui_date"] })
    }

    /** Waits without running the main looper, so answers already back stay unhandled. */
    private fun poll(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) { check(System.currentTimeMillis() < end); Thread.sleep(20) }
    }
}
