/*
 * Drives the app under Robolectric from the launcher through the screens a user reaches, following
 * each started activity with next. Server answers are awaited with TestHost.waitFor, and other app
 * work is run with idle. Each step that matters is drawn by one of the shot overloads into a
 * numbered PNG. TestHost.setUp runs first, so its server and URL system properties are in place
 * before any activity is built. The dir and count fields order the output across the whole walk.
 */
package com.garlaren.acquisition

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.utils.ACU
import android.app.Dialog
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.garlaren.acquisition.view.activity.FullscreenActivity
import com.garlaren.acquisition.view.activity.LoginActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command: the launcher activity under Robolectric against the back-end stand-in, walking the screens
 * a user reaches, each drawn into target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * JUnit builds a new instance per test, so each run creates the folder and deletes the files
     * directly inside it before drawing. The path comes from the screens.dir property, defaulting
     * to target/screens.
     */
    private val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs(); listFiles()?.forEach { it.delete() } }
    /**
     * Pre-incremented in shot, so the third image is named "03-<name>.png". Past 99, the prefix
     * grows to three digits.
     */
    private var count = 0

    private fun shot(activity: Activity, name: String) = shot(activity.window.decorView, name)

    /**
     * A dialog window's decor view is measured and laid out here so it has a size before drawing.
     * 720x1280 px is the configured 360x640 dp screen at xhdpi's factor of 2.
     */
    private fun shot(dialog: Dialog, name: String) {
        val view = dialog.window!!.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        shot(view, name)
    }

    private fun shot(view: View, name: String) {
        // Pending main-looper work runs first, so the view is drawn in its settled state.
        // createBitmap throws on a zero width or height.
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "%02d-%s.png".format(++count, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The next screen the activity started (requests that name no component, such as permissions, are passed over). */
    private fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // nextStartedActivity yields null when no starts remain, which ends the sequence; first
        // then throws NoSuchElementException. setup() drives the new activity through create,
        // start and resume.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component != null }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Logs in through the login screen and returns the dashboard it opens. */
    private fun logIn(login: Activity, email: String, password: String): ActivityController<MainDashboard> {
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText(email)
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText(password)
        login.findViewById<TextView>(R.id.activity_login_btn_login).performClick()
        // The login screen finishing is the sign that it started the dashboard. The request count
        // then counts everything the server logged since setUp.
        TestHost.waitFor { login.isFinishing }
        val dashboard = next(login, MainDashboard::class.java)
        TestHost.waitFor { TestHost.server.requests().size > 4 }
        return dashboard
    }

    /**
     * Advances the looper in 50 ms steps, 20 per second. The default 2 gives 40 steps, or 2000 ms
     * of looper time.
     */
    private fun idle(seconds: Long = 2) { repeat(seconds.toInt() * 20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } }

    /** Opens a drawer entry's screen, draws it, and goes back. */
    private fun drawerScreen(d: MainDashboard, item: Int, name: String) {
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        shot(d, name)
        d.onBackPressed()
        idle()
    }

    /** Taps the scheme row at [pos] on the dashboard and draws the screen it opens. */
    private fun tapScheme(d: MainDashboard, pos: Int) {
        val rv = d.findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)
        // An unbound row means the list has no size yet. Measuring with 0 specs, which is
        // UNSPECIFIED, and a 1000x2000 layout binds the first rows.
        if (rv.findViewHolderForAdapterPosition(pos) == null) { rv.measure(0, 0); rv.layout(0, 0, 1000, 2000) }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    private fun tap(d: Activity, id: Int) { d.findViewById<View>(id).performClick(); idle() }

    @Test
    fun start() {
        TestHost.setUp()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The phone: permissions granted, GPS on with a fix near the work sites.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // The fix carries the current time and 8 m accuracy.
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5236; longitude = 73.6181; accuracy = 8f; time = System.currentTimeMillis() })
        // Set for the whole walk and cleared at its end.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        shot(splash, "splash")
        // Gives the splash 10 s of looper time, 200 steps of 50 ms, before its started activity is
        // read.
        idle(10)
        val login = next(splash, LoginActivity::class.java).get()
        TestHost.waitFor { TestHost.server.requests().isNotEmpty() }
        shot(login, "login")
        val controller = logIn(login, "rahul.patil@example.com", "Survey@123")
        var d = controller.get()
        shot(d, "dashboard")

        // The toolbar's first ImageButton child is clicked to open the drawer.
        d.findViewById<Toolbar>(R.id.toolbar).let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton }.performClick() }
        // Sixty steps of 16 ms, about 0.96 s, with a draw of the decor view each step, before the
        // drawer is drawn.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); d.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
        shot(d, "drawer")
        d.onBackPressed()
        idle()
        shadowOf(d).clickMenuItem(R.id.action_language)
        ShadowDialog.getLatestDialog().let { shot(it, "language-dialog"); it.dismiss() }
        // The language toggle is clicked twice, and d is read again from the controller after each
        // click, so later steps use the activity the controller now holds.
        d.findViewById<View>(R.id.tb_language).performClick()
        idle()
        d = controller.get()
        shot(d, "dashboard-marathi")
        d.findViewById<View>(R.id.tb_language).performClick()
        idle()
        d = controller.get()
        // No schemes on the phone: the empty-list text; the drawer's Download syncs them again.
        com.orm.SugarRecord.deleteAll(com.garlaren.acquisition.model.scheme_list.Datum::class.java)
        // Recreated so the dashboard reads the emptied schemes table.
        controller.recreate()
        idle()
        d = controller.get()
        shot(d, "dashboard-no-schemes")
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_download, 0)
        // Waits until the Download entry has saved scheme rows again.
        TestHost.waitFor { com.orm.SugarRecord.count<com.garlaren.acquisition.model.scheme_list.Datum>(com.garlaren.acquisition.model.scheme_list.Datum::class.java) > 0 }
        idle()
        shot(d, "dashboard-downloaded")
        d.findViewById<View>(R.id.activity_main_dashboard_txt_bank_details_marque).performClick()
        idle()
        shot(d, "bank-details")
        d.onBackPressed()
        idle()
        drawerScreen(d, R.id.nav_my_profile, "my-profile")
        drawerScreen(d, R.id.nav_upload, "upload")
        drawerScreen(d, R.id.nav_settings, "settings")


        tapScheme(d, 0)
        shot(d, "survey-location")
        for (id in listOf(R.id.fragment_survey_report_sp_select_district, R.id.fragment_survey_report_sp_select_tahsil,
                R.id.fragment_survey_report_sp_select_village, R.id.fragment_survey_report_sp_select_pada)) {
            // Each spinner gets item 1 in this order, idling after each, so the app's handling of
            // one selection runs before the next.
            d.findViewById<Spinner>(id).setSelection(1); idle()
        }
        shot(d, "survey-pada")
        tap(d, R.id.fragment_survey_report_txt_start_survey)
        shot(d, "survey-form")
        tap(d, R.id.fragment_survey_report_iv_officer_sign)
        ShadowDialog.getLatestDialog().let { shot(it, "signature-sheet"); it.dismiss() }
        tap(d, R.id.fragment_survey_report_rb_network_yes)
        ShadowDialog.getLatestDialog().let { shot(it, "network-dialog"); it.dismiss() }
        d.supportFragmentManager.popBackStackImmediate()
        idle()

        // With this preference set, the same scheme tap leads to the lineman work screen drawn
        // next.
        ACU.MySP.setSPString(d, ACU.VERIFICATION_ACQUISITION, "verification")
        tapScheme(d, 0)
        shot(d, "lineman-work")
        // The allocated-survey card opens the site list with work_type "1".
        tap(d, R.id.fragment_lineman_work_survey_cv_jsr_allocated_work)
        shot(d, "site-list")
        tap(d, R.id.fragment_survey_list_img_toolbar_map_list)
        shot(d, "site-map")
        d.supportFragmentManager.popBackStackImmediate()
        d.supportFragmentManager.popBackStackImmediate()
        idle()

        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        val logout = ShadowDialog.getLatestDialog()
        shot(logout, "logout-dialog")
        // Confirming logout is expected to start LoginActivity, which next reads below.
        logout.findViewById<View>(R.id.dialog_logout_btn_yes).performClick()
        idle()
        val login2 = next(d, LoginActivity::class.java).get()
        // Counts get_app_version requests since setUp; more than two means the new login screen
        // has made its own.
        TestHost.waitFor { TestHost.server.requests().count { it["path"]!!.endsWith("get_app_version") } > 2 }
        val registration = logIn(login2, "sneha.jadhav@example.com", "Field@456").get()
        // Waits until the region spinner holds more than one entry before drawing the second
        // user's dashboard.
        TestHost.waitFor { (registration.findViewById<android.widget.Spinner>(R.id.activity_main_dashboard_sp_region).adapter?.count ?: 0) > 1 }
        shot(registration, "registration")
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
