/*
 * Tests the version check that runs when the login screen or the dashboard opens, driven by the
 * stub server. Each case sets the server's version string, builds the activity, waits for its
 * get_app_version request and then for a titled dialog. The test checks the dialog's title,
 * message and negative label and taps one of its buttons. A dialog with no negative button or with
 * CLOSE finishes the activity, while LATER keeps it open. A logout field of 1 on the dashboard
 * ends the session without showing any dialog.
 */
package com.garlaren.acquisition.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.utils.ACU
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.Server

/** The version check (get_app_version, "versionCode-forceUpdate-maintenance-logout") on opening the login screen and the dashboard. */
@RunWith(RobolectricTestRunner::class)
class VersionGateTest {
    private lateinit var server: Server

    @Before
    fun setUp() { server = TestHost.setUp() }

    /** Opens the screen with the server at this version and returns it with the dialog the check showed, if any. */
    private fun <T : Activity> open(type: Class<T>, version: String): Pair<T, AlertDialog?> {
        server.setAppVersion(version)
        // Clears the dialogs recorded so far, so a dialog left over from an earlier open in the
        // same test is never returned.
        ShadowAlertDialog.reset()
        // Counts the version requests already made, so the wait below can spot the one this launch
        // sends. Without this baseline, an earlier open in the same test would end the wait at
        // once.
        val before = server.requests().count { it["path"]!!.endsWith("get_app_version") }
        val a = Robolectric.buildActivity(type).setup().get()
        // Waits up to 10 s for that request, polling every 20 ms. A timeout falls through without
        // failing.
        val end = System.currentTimeMillis() + 10_000
        while (server.requests().count { it["path"]!!.endsWith("get_app_version") } == before && System.currentTimeMillis() < end) Thread.sleep(20)
        // Then idles the main looper for up to 3 s until a showing dialog has a title. A case that
        // shows no dialog therefore always spends the full 3 s here.
        val settled = System.currentTimeMillis() + 3_000
        while (ShadowAlertDialog.getLatestAlertDialog().let { it == null || !it.isShowing || shadowOf(it).title.isNullOrEmpty() } && System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        // Returns null unless the latest dialog is still showing.
        return a to ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    }

    private fun AlertDialog.check(title: Int, message: Int, negative: String?) {
        assertEquals(context.getString(title), shadowOf(this).title)
        assertEquals(context.getString(message), shadowOf(this).message)
        // An empty negative label becomes null, so a null expectation passes both when there is no
        // negative button and when its label is empty.
        assertEquals(negative, getButton(DialogInterface.BUTTON_NEGATIVE)?.text?.toString()?.takeIf { it.isNotEmpty() })
    }

    /**
     * Idling after the click lets the button's handler, such as finishing the activity, run before
     * the caller asserts.
     */
    private fun AlertDialog.tap(which: Int) { getButton(which).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun loginScreenGate() {
        // A third field of 1 shows the maintenance dialog, which has no negative button; its
        // positive button closes the screen.
        val (maintained, maintenance) = open(LoginActivity::class.java, "1-0-1-0")
        maintenance!!.check(R.string.title_close_maintainance, R.string.version_force_close_confirm, null)
        maintenance.tap(DialogInterface.BUTTON_POSITIVE)
        assertTrue(maintained.isFinishing)

        val (forced, forcedDialog) = open(LoginActivity::class.java, "2-2-0-0")
        forcedDialog!!.check(R.string.title_new_update, R.string.version_force_update_confirm, "CLOSE")
        forcedDialog.tap(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(forced.isFinishing)

        val (optional, optionalDialog) = open(LoginActivity::class.java, "2-1-0-0")
        optionalDialog!!.check(R.string.title_new_update, R.string.version_update_confirm, "LATER")
        optionalDialog.tap(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(optional.isFinishing)

        // With a version code of 1, no dialog is shown even though the second field is 2.
        assertNull(open(LoginActivity::class.java, "1-2-0-0").second)
    }

    /**
     * Writes the prefs the dashboard reads for a logged-in user, whose id is 1.
     */
    private fun loggedIn() {
        val app = RuntimeEnvironment.getApplication()
        ACU.MySP.setSPBoolean(app, ACU.LOGIN_FLAG, true)
        ACU.MySP.setSPString(app, ACU.USER_ID, "1")
        ACU.MySP.setSPString(app, ACU.USER_TOKEN, "tok-rp-7f3a91")
        ACU.MySP.setSPString(app, ACU.IS_MISSING, "0")
    }

    @Test
    fun dashboardGate() {
        loggedIn()
        val (maintained, maintenance) = open(MainDashboard::class.java, "1-0-1-0")
        maintenance!!.check(R.string.title_close_maintainance, R.string.version_force_close_confirm, null)
        maintenance.tap(DialogInterface.BUTTON_POSITIVE)
        assertTrue(maintained.isFinishing)

        // The two update dialogs are only checked here, not tapped.
        open(MainDashboard::class.java, "2-2-0-0").second!!.check(R.string.title_new_update, R.string.version_force_update_confirm, "CLOSE")
        open(MainDashboard::class.java, "2-1-0-0").second!!.check(R.string.title_new_update, R.string.version_update_confirm, "LATER")
        val (current, none) = open(MainDashboard::class.java, "1-0-0-0")
        assertNull(none)
        assertFalse(current.isFinishing)
    }

    @Test
    fun dashboardLogoutFlagLogsOut() {
        loggedIn()
        // A stored scheme row, so that the count below proves the logout deletes it.
        Datum().apply { schemeId = "101"; schemeName = "Pune Ring Road"; logo = "" }.save()
        val (dashboard, dialog) = open(MainDashboard::class.java, "1-0-0-1")
        assertNull(dialog)
        // The default passed is true, so false means the flag was written as false, not merely
        // missing.
        assertFalse(ACU.MySP.getSPBoolean(dashboard, ACU.LOGIN_FLAG, true))
        assertEquals(0L, SugarRecord.count<Datum>(Datum::class.java))
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        assertTrue(dashboard.isFinishing)
    }
}
