package com.garlaren.acquisition.view.fragments

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.LoginActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The way into verification mode: log in as the seeded officer, then tap a scheme with the mode pref at "verification",
 * which opens the lineman work screen and, from it, the site lists.
 */
object VerificationHost {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lays a view out at a phone's size, so that a RecyclerView binds its rows. */
    fun lay(v: View): View {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 4000)
        return v
    }

    fun row(rv: RecyclerView, pos: Int): View = (lay(rv) as RecyclerView).findViewHolderForAdapterPosition(pos)!!.itemView

    /** The last dashboard's controller, which moves it through pause, stop, start and resume. */
    lateinit var controller: ActivityController<MainDashboard>

    /** Logs in through LoginActivity as the seeded officer (TestHost.setUp first) and opens the dashboard it starts. */
    fun dashboard(): MainDashboard {
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // spinners report a pick as on a device
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText("rahul.patil@example.com")
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText("Survey@123")
        login.findViewById<View>(R.id.activity_login_btn_login).performClick()
        var next: Intent? = null
        TestHost.waitFor("the dashboard") {
            next = shadowOf(login).nextStartedActivity ?: next
            next?.component?.className == MainDashboard::class.java.name
        }
        return Robolectric.buildActivity(MainDashboard::class.java, next).setup().also { controller = it }.get()
    }

    /** Taps the scheme row at [pos] (0 = Pune Ring Road, 101) on the dashboard in verification mode. */
    fun tapScheme(dash: MainDashboard, pos: Int = 0) {
        ACU.MySP.setSPString(dash, ACU.VERIFICATION_ACQUISITION, "verification")
        row(dash.findViewById(R.id.activity_main_dashboard_rv_benf_list), pos).performClick()
        idle()
    }

    /** The lineman work screen of scheme 101, with the synced sites. */
    fun linemanWork(): Pair<MainDashboard, LinemanWorkFragment> {
        val dash = dashboard()
        tapScheme(dash)
        return dash to top(dash)
    }

    /** Taps [viewId] on the lineman work screen of scheme 101 and gives the site list it opens. */
    fun siteList(viewId: Int): Pair<MainDashboard, SurveyListFragment> {
        val (dash, lw) = linemanWork()
        lw.requireView().findViewById<View>(viewId).performClick()
        idle()
        return dash to top(dash)
    }

    /** The fragment of type T added last, which must be resumed. */
    inline fun <reified T : Fragment> top(dash: MainDashboard): T =
        dash.supportFragmentManager.fragments.filterIsInstance<T>().last().also { assertTrue(it.isResumed) }
}
