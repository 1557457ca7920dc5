package com.garlaren.acquisition.view.fragments

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.FullscreenActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Steps shared by the tests of the screens opened from the dashboard's drawer (profile, settings, bank, upload). */
internal object DrawerScreens {
    val app get() = RuntimeEnvironment.getApplication()

    /** The prefs that LoginActivity writes on a successful login, taken from the back end's user. */
    fun loggedIn(email: String = "rahul.patil@example.com") {
        val u = TestHost.server.user(email)!!
        mapOf(ACU.USER_ID to "id", ACU.USER_TOKEN to "access_token", ACU.USER_NAME to "name", ACU.ADDRESS to "address",
            ACU.MOBILE_NO to "mobile", ACU.USER_EMAIL to "email", ACU.USER_PROFILE to "profile_pic", ACU.DIST_ID to "district_id",
            ACU.TALUKA to "taluka_id", ACU.IS_MISSING to "is_missing").forEach { (k, v) -> ACU.MySP.setSPString(app, k, u[v]) }
        ACU.MySP.setSPBoolean(app, ACU.LOGIN_FLAG, true)
    }

    /** The launcher, then the dashboard it opens for a logged-in user. */
    fun dashboard(): MainDashboard {
        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Robolectric lists every started activity among those started for a result too: taken from there, so that
        // list then holds only what the screens start later.
        val dash = Robolectric.buildActivity(MainDashboard::class.java, shadowOf(splash).nextStartedActivityForResult.intent).setup().get()
        idle()
        return dash
    }

    /** Taps a drawer entry; returns the fragment then shown in frame_layout. */
    fun openFromDrawer(dash: MainDashboard, item: Int): Fragment? {
        dash.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        return dash.supportFragmentManager.findFragmentById(R.id.activity_main_dashboard_fl_frame_layout)
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper run until [done] holds (network answers come through it), failing after 10 s. */
    fun waitFor(what: String, done: () -> Boolean) = TestHost.waitFor(what, done)

    /** Types [text] into the field one key at a time, after clearing it. */
    fun type(field: EditText, text: String) {
        field.requestFocus()
        field.text.clear()
        text.forEach { field.text.append(it) }
        idle()
    }

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun string(id: Int): String = app.getString(id)

    /** The requests the back end received for one endpoint. */
    fun requests(endpoint: String) = TestHost.server.requests().filter { it["path"]!!.endsWith("/acquisition/$endpoint") }
}
