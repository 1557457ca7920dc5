package com.garlaren.acquisition

import android.app.Activity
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
    private val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
    private var count = 0

    private fun shot(activity: Activity, name: String) = shot(activity.window.decorView, name)

    private fun shot(dialog: Dialog, name: String) {
        val view = dialog.window!!.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        shot(view, name)
    }

    private fun shot(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "%02d-%s.png".format(++count, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The next screen the activity started (requests that name no component, such as permissions, are passed over). */
    private fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component != null }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Logs in through the login screen and returns the dashboard it opens. */
    private fun logIn(login: Activity, email: String, password: String): ActivityController<MainDashboard> {
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText(email)
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText(password)
        login.findViewById<TextView>(R.id.activity_login_btn_login).performClick()
        waitFor { login.isFinishing }
        val dashboard = next(login, MainDashboard::class.java)
        waitFor { TestHost.server.requests().size > 4 }
        return dashboard
    }

    private fun idle(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens a drawer entry's screen, draws it, and goes back. */
    private fun drawerScreen(d: MainDashboard, item: Int, name: String) {
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        shot(d, name)
        d.onBackPressed()
        idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun start() {
        TestHost.setUp()
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        shot(splash, "splash")
        idle(10)
        val login = next(splash, LoginActivity::class.java).get()
        waitFor { TestHost.server.requests().isNotEmpty() }
        shot(login, "login")
        val controller = logIn(login, "rahul.patil@example.com", "Survey@123")
        var d = controller.get()
        shot(d, "dashboard")

        d.findViewById<Toolbar>(R.id.toolbar).let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton }.performClick() }
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); d.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
        shot(d, "drawer")
        d.onBackPressed()
        idle()
        shadowOf(d).clickMenuItem(R.id.action_language)
        ShadowDialog.getLatestDialog().let { shot(it, "language-dialog"); it.dismiss() }
        d.findViewById<View>(R.id.tb_language).performClick()
        idle()
        d = controller.get()
        shot(d, "dashboard-marathi")
        d.findViewById<View>(R.id.tb_language).performClick()
        idle()
        d = controller.get()
        d.findViewById<View>(R.id.activity_main_dashboard_txt_bank_details_marque).performClick()
        idle()
        shot(d, "bank-details")
        d.onBackPressed()
        idle()
        drawerScreen(d, R.id.nav_my_profile, "my-profile")
        drawerScreen(d, R.id.nav_upload, "upload")
        drawerScreen(d, R.id.nav_settings, "settings")

        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        val logout = ShadowDialog.getLatestDialog()
        shot(logout, "logout-dialog")
        logout.findViewById<View>(R.id.dialog_logout_btn_yes).performClick()
        idle()
        val login2 = next(d, LoginActivity::class.java).get()
        waitFor { TestHost.server.requests().count { it["path"]!!.endsWith("get_app_version") } > 2 }
        val registration = logIn(login2, "sneha.jadhav@example.com", "Field@456").get()
        waitFor { (registration.findViewById<android.widget.Spinner>(R.id.activity_main_dashboard_sp_region).adapter?.count ?: 0) > 1 }
        shot(registration, "registration")
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
