package com.garlaren.acquisition

import android.app.Activity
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

    private fun shot(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "%02d-%s.png".format(++count, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The next screen the activity started (requests that name no component, such as permissions, are passed over). */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component != null }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun start() {
        TestHost.setUp()
        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        shot(splash, "splash")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val login = next(splash, LoginActivity::class.java)
        waitFor { TestHost.server.requests().isNotEmpty() }
        shot(login, "login")
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText("rahul.patil@example.com")
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText("Survey@123")
        login.findViewById<TextView>(R.id.activity_login_btn_login).performClick()
        waitFor { login.isFinishing }
        val dashboard = next(login, MainDashboard::class.java)
        waitFor { TestHost.server.requests().size > 4 }
        shot(dashboard, "dashboard")
    }
}
