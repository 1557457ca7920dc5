/*
 * Drives the settings screen under Robolectric from a logged-in dashboard, opened through the
 * navigation drawer, and checks three things: the order in which the password form refuses
 * incomplete input and its round trip to the test server, the eye icon that switches each password
 * field between masked and visible, and the two alert switches kept in default shared preferences.
 * open() reaches the screen each time a test needs it, and shown() reads whichever fragment
 * currently fills the dashboard's frame, so a test can tell when the settings screen has closed.
 */
package com.garlaren.acquisition.view.fragments

import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.InputType
import android.view.MotionEvent
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.app
import com.garlaren.acquisition.view.fragments.DrawerScreens.dashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.loggedIn
import com.garlaren.acquisition.view.fragments.DrawerScreens.openFromDrawer
import com.garlaren.acquisition.view.fragments.DrawerScreens.requests
import com.garlaren.acquisition.view.fragments.DrawerScreens.string
import com.garlaren.acquisition.view.fragments.DrawerScreens.tap
import com.garlaren.acquisition.view.fragments.DrawerScreens.toast
import com.garlaren.acquisition.view.fragments.DrawerScreens.type
import com.garlaren.acquisition.view.fragments.DrawerScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * Built fresh for every test in setUp, after TestHost.setUp and loggedIn have run; open and
     * shown both read fragments from it.
     */
    private lateinit var dash: MainDashboard

    @Before
    fun setUp() {
        TestHost.setUp()
        loggedIn()
        dash = dashboard()
    }

    /**
     * The cast throws ClassCastException if the drawer item opens any other fragment, so a wrong
     * navigation target fails the test at once.
     */
    private fun open() = openFromDrawer(dash, R.id.nav_settings) as SettingsFragment
    /**
     * Returns the fragment now in the dashboard's main frame, or null if there is none; tests
     * compare it with SettingsFragment to learn whether the screen is still open.
     */
    private fun shown() = dash.supportFragmentManager.findFragmentById(R.id.activity_main_dashboard_fl_frame_layout)
    /**
     * requireView throws if the fragment has no view, so this is only usable while the screen is
     * open.
     */
    private fun SettingsFragment.field(id: Int) = requireView().findViewById<EditText>(id)

    @Test
    fun changePassword() {
        val f = open()
        val save = f.requireView().findViewById<TextView>(R.id.fragment_settings_txt_save)
        // Each tap on save with one more field filled walks the checks in order: old password, new
        // password, confirm, then mismatch.
        tap(save)
        assertEquals(string(R.string.str_err_old_password), toast())
        type(f.field(R.id.fragment_settings_edt_old_password), "Survey@999")
        tap(save)
        assertEquals(string(R.string.str_err_new_password), toast())
        type(f.field(R.id.fragment_settings_edt_new_password), "Survey@456")
        tap(save)
        assertEquals(string(R.string.str_err_confirm_password), toast())
        // The confirm value swaps two digits of the new one, so it is filled but different, which
        // is what reaches the mismatch check.
        type(f.field(R.id.fragment_settings_edt_confirm_password), "Survey@465")
        tap(save)
        assertEquals(string(R.string.str_err_confirm_password_mismatch), toast())
        // None of the refused taps may reach the server: the change_password request log is still
        // empty.
        assertTrue(requests("change_password").isEmpty())

        // With confirm now equal to new the form passes, and the request goes out, but the old
        // password typed earlier is not the one the server holds.
        type(f.field(R.id.fragment_settings_edt_confirm_password), "Survey@456")
        tap(save)
        // The answer arrives asynchronously, so the toast is polled; after the refusal the screen
        // stays open and the stored password is unchanged.
        waitFor("the wrong old password to be refused") { toast() == "Old password does not match" }
        assertTrue(shown() is SettingsFragment)
        assertEquals("Survey@123", TestHost.server.user("1")!!["password"])

        // Only the old password is corrected; the new and confirm fields keep their text, so this
        // one tap sends a valid request.
        type(f.field(R.id.fragment_settings_edt_old_password), "Survey@123")
        tap(save)
        waitFor("the settings screen to close") { shown() !is SettingsFragment }
        assertEquals(string(R.string.str_password_changed_successfully), toast())
        assertEquals("Survey@456", TestHost.server.user("1")!!["password"])
        // Only keys ending in password are compared, so any other fields the request carries do
        // not affect this check.
        assertEquals(mapOf("old_password" to "Survey@123", "new_password" to "Survey@456"),
            requests("change_password").last().filterKeys { it.endsWith("password") })
    }

    /** A tap at [x] (screen pixels) on the field. */
    private fun lift(field: EditText, x: Float) {
        // Both events share one downTime with the up 50 ms after the down, so the field sees a
        // single short tap; y is the field's vertical middle in its own coordinates.
        val now = SystemClock.uptimeMillis()
        val y = field.height / 2f
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Index 2 of compoundDrawables is the end drawable, where the eye sits; the shadow reports the
     * resource id it was created from.
     */
    private fun icon(field: EditText) = shadowOf(field.compoundDrawables[2]).createdFromResId

    @Test
    fun theEyeShowsAndHidesEachPassword() {
        val f = open()
        // Lets 100 ms of posted work run on the main looper so layout has happened and each field
        // has a width and a screen position before it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A masked field carries both the text class and the password variation, so the expected
        // value is their bitwise or.
        val masked = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        for (id in listOf(R.id.fragment_settings_edt_old_password, R.id.fragment_settings_edt_new_password, R.id.fragment_settings_edt_confirm_password)) {
            val field = f.field(id)
            val at = IntArray(2).also { field.getLocationOnScreen(it) }
            assertTrue(field.width > 0)
            assertEquals(masked, field.inputType)
            assertEquals(R.mipmap.password_view, icon(field))

            lift(field, at[0] + 5f)  // on the text: nothing toggles
            assertEquals(masked, field.inputType)

            lift(field, at[0] + field.width - 5f)  // on the eye
            // The visible state is compared with the bare visible-password variation, without the
            // text class bit.
            assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.inputType)
            assertEquals(R.mipmap.password_hide, icon(field))

            // A second tap on the eye restores both the masked type and the view icon, so the
            // toggle has exactly two states.
            lift(field, at[0] + field.width - 5f)
            assertEquals(masked, field.inputType)
            assertEquals(R.mipmap.password_view, icon(field))
        }
    }

    @Test
    fun theAlertSwitchesAreStored() {
        var f = open()
        // The switches are read back from the default preferences of the application, not from the
        // views.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        tap(f.requireView().findViewById<Switch>(R.id.fragment_settings_sw_message_alert))
        // Defaults are chosen opposite to the expected value: a false default with assertTrue
        // proves the key was written as true, and a true default with assertFalse proves it was
        // written as false.
        assertTrue(prefs.getBoolean("message_alert", false))
        assertFalse(prefs.getBoolean("notification_alert", false))
        tap(f.requireView().findViewById<Switch>(R.id.fragment_settings_sw_notification_alert))
        assertTrue(prefs.getBoolean("notification_alert", false))
        tap(f.requireView().findViewById<Switch>(R.id.fragment_settings_sw_message_alert))
        assertFalse(prefs.getBoolean("message_alert", true))

        // The toolbar back arrow must leave the settings screen.
        tap(f.requireView().findViewById(R.id.fragment_settings_img_toolbar_back))
        assertFalse(shown() is SettingsFragment)
        // The reopened screen must show the stored values: message alert off after two taps,
        // notification alert on after one.
        f = open()
        assertFalse(f.requireView().findViewById<Switch>(R.id.fragment_settings_sw_message_alert).isChecked)
        assertTrue(f.requireView().findViewById<Switch>(R.id.fragment_settings_sw_notification_alert).isChecked)
    }
}
