/*
 * Drives LoginActivity against the stub server from TestHost.setUp. Each test opens the screen and
 * waits for its get_app_version request, then fills the form or the forgot-password dialog and
 * waits for a toast, a dialog or the finish. On success the test checks the profile written to
 * shared preferences, the scheme data stored in Sugar tables and the screens that were started.
 * Other tests cover refusal before any request, server errors, the Volley timeout and the password
 * eye toggle.
 */
package com.garlaren.acquisition.view.activity

import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import com.garlaren.acquisition.R
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.garlaren.acquisition.AppController
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.OptionKey
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.model.scheme_list.SurveyParam
import com.garlaren.acquisition.utils.ACU
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Server

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: Server

    @Before
    fun setUp() { server = TestHost.setUp() }

    /** Opens the login screen and lets its version check come back. */
    private fun open(): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Waits for the version check to reach the server, so it has already been recorded before
        // the test's own requests.
        TestHost.waitFor { server.requests().any { it["path"]!!.endsWith("get_app_version") } }
        return a
    }

    private fun logIn(a: LoginActivity, email: String, password: String) {
        a.findViewById<EditText>(R.id.activity_login_edt_username).setText(email)
        a.findViewById<EditText>(R.id.activity_login_edt_password).setText(password)
        a.findViewById<TextView>(R.id.activity_login_btn_login).performClick()
    }

    /** The screens the activity started (the permission request it also starts is left out). */
    private fun started(a: LoginActivity) = generateSequence { shadowOf(a).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    /**
     * Matches only paths that end in /acquisition/ followed by the endpoint name, so the version
     * check and other paths are left out.
     */
    private fun sent(endpoint: String) = server.requests().filter { it["path"]!!.endsWith("/acquisition/$endpoint") }

    private fun pref(key: String) = ACU.MySP.getSPString(org.robolectric.RuntimeEnvironment.getApplication(), key, "")

    @Test
    fun logInStoresProfileSyncsSchemesAndOpensDashboard() {
        val a = open()
        logIn(a, "rahul.patil@example.com", "Survey@123")
        TestHost.waitFor { a.isFinishing }

        assertEquals(listOf(MainDashboard::class.java.name), started(a))
        // The twelve values are given in the same order as the keys below; USER_PROFILE is stored
        // as an empty string.
        assertEquals(listOf("1", "tok-rp-7f3a91", "Rahul Patil", "Shivajinagar, Pune", "9822012345", "rahul.patil@example.com", "",
            "1", "11", "Pune", "3", "7"),
            listOf(ACU.USER_ID, ACU.USER_TOKEN, ACU.USER_NAME, ACU.ADDRESS, ACU.MOBILE_NO, ACU.USER_EMAIL, ACU.USER_PROFILE,
                ACU.DIST_ID, ACU.TALUKA, ACU.DIST_NAME, ACU.OFFICE_ID, ACU.FIELD_OFFICE_ID).map { pref(it) })
        assertTrue(ACU.MySP.getSPBoolean(a, ACU.LOGIN_FLAG, false))
        // Two schemes are stored, 101 and 102, in that order, and the counts that follow are what
        // the stub server's scheme reply yields.
        assertEquals(listOf("101", "102"), SugarRecord.listAll(Datum::class.java).map { it.schemeId })
        assertEquals(5, SugarRecord.listAll(SurveyParam::class.java).size)
        assertEquals(22, SugarRecord.listAll(ParamDatum::class.java).size)
        assertEquals("Maharashtra", SugarRecord.find(ParamDatum::class.java, "param_id=?", "1005").single().labelValue)
        assertEquals(10, SugarRecord.listAll(OptionKey::class.java).size)
        assertEquals(listOf("Pune" to "101", "Nashik" to "102"), SugarRecord.listAll(District::class.java).map { it.districtName to it.schemeId })
        assertEquals(3, SugarRecord.listAll(Taluka::class.java).size)
        assertEquals(5, SugarRecord.listAll(Village::class.java).size)
        assertEquals(6, SugarRecord.listAll(Pada::class.java).size)
        // Sites are stored with the id of the scheme they came from: two sites under 101 and two
        // under 102.
        assertEquals(listOf("5001" to "101", "5002" to "101", "6001" to "102", "6002" to "102"), SugarRecord.listAll(SiteDatum::class.java).map { it.siteId to it.schemeId })
    }

    @Test
    fun aRequestGivesUpAfterTenSecondsWithoutAnAnswer() {
        val request = StringRequest(Request.Method.GET, server.url(), {}, {})
        AppController.getInstance()!!.addToRequestQueue(request)
        // addToRequestQueue sets a 10000 ms timeout on the request it is given.
        assertEquals(10000, request.timeoutMs)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStoresNothing() {
        val a = open()
        logIn(a, "rahul.patil@example.com", "wrong")
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast())
        assertEquals("", pref(ACU.USER_ID))
        assertEquals(emptyList<String>(), started(a))
    }

    @Test
    fun unreachableServerShowsTheConnectionErrorAndStays() {
        val a = open()
        // Stopping the server after the version check makes the login request itself fail with a
        // refused connection.
        server.stop()
        logIn(a, "rahul.patil@example.com", "Survey@123")
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is also the failure message, so a different error shows what was actually
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"))
        assertEquals(emptyList<String>(), started(a))
        assertFalse(a.isFinishing)
    }

    @Test
    fun emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        val a = open()
        logIn(a, "", "Survey@123")
        assertEquals(a.getString(R.string.str_err_msg_empty_email), ShadowToast.getTextOfLatestToast())
        logIn(a, "rahul.patil@", "Survey@123")
        assertEquals(a.getString(R.string.msg_invalid_email), ShadowToast.getTextOfLatestToast())
        logIn(a, "rahul.patil@example.com", "")
        assertEquals(a.getString(R.string.str_err_msg_empty_password), ShadowToast.getTextOfLatestToast())
        // Gives any request started by the three refused attempts time to reach the server before
        // checking that none did.
        Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Map<String, String>>(), sent("po_login"))
    }

    private fun forgotPassword(a: LoginActivity, email: String) {
        a.findViewById<TextView>(R.id.activity_login_btn_forgot_password).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_forgot_password_edt_email).setText(email)
        dialog.findViewById<TextView>(R.id.dialog_forgot_password_btn_send).performClick()
        // Send closes the input dialog at once, before the server answers.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forgotPasswordSendsEmailAndShowsSentDialog() {
        val a = open()
        forgotPassword(a, "rahul.patil@example.com")
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        // The alert at the time of the click is the progress dialog, so the wait is for a
        // different alert that is showing.
        TestHost.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it !== progress && it.isShowing } }
        assertEquals(listOf("rahul.patil@example.com"), server.passwordResets())
        val sentDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.dialog_title), shadowOf(sentDialog).title)
        assertEquals(a.getString(R.string.dialog_msg), shadowOf(sentDialog).message)
    }

    @Test
    fun forgotPasswordForUnknownEmailShowsServerMessage() {
        val a = open()
        forgotPassword(a, "nobody@example.com")
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This e-mail is not registered", ShadowToast.getTextOfLatestToast())
        // An unknown address gets the server's message, and no reset is recorded.
        assertEquals(emptyList<String>(), server.passwordResets())
    }

    @Test
    fun passwordEyeTogglesVisibility() {
        val a = open()
        val password = a.findViewById<EditText>(R.id.activity_login_edt_password)
        // A laid-out width of 600 puts x = 599 at the right edge, where the eye is tapped, and x =
        // 10 at the left edge.
        password.layout(0, 0, 600, 100)
        fun tap(x: Float) {
            val t = SystemClock.uptimeMillis()
            // Only an ACTION_UP event is sent, which is enough to flip the input type when it
            // lands on the eye.
            password.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 50f, 0))
        }
        assertEquals(129, password.inputType)
        tap(599f)
        assertEquals(144, password.inputType)
        tap(10f)
        // A tap at the left edge leaves the input type as it was, so only the right edge toggles
        // it.
        assertEquals(144, password.inputType)
        tap(599f)
        assertEquals(129, password.inputType)
    }
}
