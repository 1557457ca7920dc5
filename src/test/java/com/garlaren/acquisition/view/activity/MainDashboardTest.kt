/*
 * Robolectric tests of the dashboard that the login screen starts. Each test logs in through the
 * real login form against the stub server from TestHost.setUp, opens MainDashboard with the intent
 * that login started, and then drives the scheme list, drawer, dialogs, banner and language
 * switch. Dash holds the shared steps: login returns the started intent, open builds the activity,
 * settle and frames advance the paused main looper, and content, schemeNames and requests read
 * back the shown fragment, the list rows and the server's request counts. Tests that change stored
 * data before the dashboard starts call login and open separately, so the change lands between the
 * two.
 */
package com.garlaren.acquisition.view.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.fragments.BankDetailsFragment
import com.garlaren.acquisition.view.fragments.LinemanWorkFragment
import com.garlaren.acquisition.view.fragments.MyProfileFragment
import com.garlaren.acquisition.view.fragments.SettingsFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.garlaren.acquisition.view.fragments.UploadDataFragment
import com.google.android.material.navigation.NavigationView
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Server
import java.time.Duration

/** Logs in through LoginActivity as the officer would and opens the dashboard it starts. */
internal object Dash {
    /**
     * Passes the condition, with a label naming what is awaited, to TestHost.waitFor; the tests
     * use it where an outcome follows a server call rather than a fixed looper idle.
     */
    fun until(what: String, cond: () -> Boolean) = TestHost.waitFor(what, cond)

    fun login(email: String, password: String): Intent {
        // setup() takes the login screen through create, start, resume and visible, so its fields
        // and button exist before they are filled.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText(email)
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText(password)
        login.findViewById<View>(R.id.activity_login_btn_login).performClick()
        var next: Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop pulls intents until
        // one targets MainDashboard; intents for other screens are dropped on the way.
        until("the dashboard") { next = shadowOf(login).nextStartedActivity; next?.component?.className == MainDashboard::class.java.name }
        // Non-null here, because the loop ends only once next has a MainDashboard component.
        return next!!
    }

    /**
     * The login intent carries whatever extras login put on it, so the dashboard starts as it
     * would after a real login.
     */
    fun open(intent: Intent): ActivityController<MainDashboard> = Robolectric.buildActivity(MainDashboard::class.java, intent).setup()

    /**
     * Runs every main-looper task due within two seconds of the virtual clock; anything posted
     * further ahead stays queued.
     */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Lets the drawer's slide run: Robolectric has no display that draws frames, so they are drawn here. */
    fun frames(d: MainDashboard) {
        // createBitmap needs a non-zero width and height, so the window must already be laid out
        // by setup's visible step.
        val decor = d.window.decorView
        val bitmap = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
        // 60 steps of 16 ms advance the clock by 960 ms, and each step is followed by a draw so
        // the drawer's slide moves on.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); decor.draw(android.graphics.Canvas(bitmap)) }
    }

    /**
     * Null when nothing has been placed in the dashboard's frame layout, for example while the
     * list or the registration form is showing.
     */
    fun content(d: MainDashboard): Fragment? = d.supportFragmentManager.findFragmentById(R.id.activity_main_dashboard_fl_frame_layout)

    fun drawerItem(d: MainDashboard, id: Int) {
        // performIdentifierAction calls the navigation menu's selection handling as a tap would;
        // settle then lets any fragment transaction it started commit.
        d.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0); settle()
    }

    fun schemeNames(d: MainDashboard): List<String> {
        val rv = d.findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)
        // A RecyclerView binds no rows until it is measured and laid out; a 1000 by 4000 area
        // leaves room for every row, and a row outside it would have no holder for the !! below.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        return (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.list_item_scheme_txt_name).text.toString()
        }
    }

    /**
     * Counts recorded requests whose path ends with the suffix; tests compare counts before and
     * after an action, so requests made during login and open do not matter.
     */
    fun requests(server: Server, path: String) = server.requests().count { it["path"]!!.endsWith(path) }
}

@RunWith(RobolectricTestRunner::class)
class MainDashboardTest {
    /**
     * Returned by TestHost.setUp and read by the tests that check what the stub server received.
     */
    private lateinit var server: Server

    @Before
    fun setUp() {
        // Set before TestHost.setUp so any activity the test builds uses real spinner selection;
        // the bank details test picks its account type through setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        server = TestHost.setUp()
    }

    @After
    fun tearDown() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * The seeded officer with a complete profile, whose dashboard shows the scheme list rather
     * than the registration form.
     */
    private fun rahul() = Dash.open(Dash.login("rahul.patil@example.com", "Survey@123"))

    /**
     * One survey stored with isUpload "0"; the download and logout tests expect it to block the
     * download and to change the logout warning.
     */
    private fun pendingUpload() = SubmittedSurveyData().apply { schemeId = "101"; isUpload = "0" }.save()

    @Test
    fun schemeListFromSyncedTables() {
        val d = rahul().get()
        // Both schemes come from the tables synced during login, in this order.
        assertEquals(listOf("Pune Ring Road", "Samruddhi Expressway"), Dash.schemeNames(d))
        assertEquals(View.GONE, d.findViewById<View>(R.id.activity_main_dashboard_txt_no_scheme).visibility)
    }

    @Test
    fun emptyListShowsNoSchemesText() {
        val intent = Dash.login("rahul.patil@example.com", "Survey@123")
        // Deleted between login and open, so the dashboard reads an empty scheme table when it
        // starts.
        SugarRecord.deleteAll(Datum::class.java)
        val d = Dash.open(intent).get()
        assertEquals(emptyList<String>(), Dash.schemeNames(d))
        val text = d.findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(d.getString(R.string.no_schemes), text.text.toString())
        // The logo is expected to show alongside the no-schemes text.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.activity_main_dashboard_iv_logo).visibility)
    }

    @Test
    fun tappingSchemeOpensSurveyReportOrLinemanWork() {
        val d = rahul().get()
        // Called only to lay the list out, so the row holders clicked below exist.
        Dash.schemeNames(d)
        val rv = d.findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)
        // The stored mode picks the screen a tap opens: "verification" leads to
        // LinemanWorkFragment and "acquisition" to SurveyReportFragment.
        ACU.MySP.setSPString(d, ACU.VERIFICATION_ACQUISITION, "verification")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); Dash.settle()
        val work = Dash.content(d)
        assertTrue(work is LinemanWorkFragment)
        assertEquals("101", work!!.requireArguments().getString("scheme_id"))
        // A tap also stores the chosen scheme's name in the preferences.
        assertEquals("Pune Ring Road", ACU.MySP.getSPString(d, ACU.SCHEME_NAME, ""))

        // Back removes the lineman screen so the same list can be tapped again for the second
        // scheme.
        d.onBackPressed(); Dash.settle()
        ACU.MySP.setSPString(d, ACU.VERIFICATION_ACQUISITION, "acquisition")
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick(); Dash.settle()
        val report = Dash.content(d)
        assertTrue(report is SurveyReportFragment)
        assertEquals("102", report!!.requireArguments().getString("scheme_id"))
        // The survey report opened from the list gets user_type "new" alongside the scheme id.
        assertEquals("new", report.requireArguments().getString("user_type"))
    }

    @Test
    fun toolbarIconOpensDrawerBackClosesItFirstHomeShowsList() {
        val d = rahul().get()
        val drawer = d.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = d.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick(); Dash.frames(d)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back closes the drawer instead of finishing the dashboard.
        d.onBackPressed(); Dash.frames(d)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(d.isFinishing)

        Dash.drawerItem(d, R.id.nav_home)
        // Home brings back the main layout that holds the scheme list.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.activity_main_dashboard_rl_main).visibility)
    }

    @Test
    fun drawerOpensProfileUploadAndSettingsInTheContentArea() {
        val d = rahul().get()
        Dash.drawerItem(d, R.id.nav_my_profile)
        assertTrue(Dash.content(d) is MyProfileFragment)
        Dash.drawerItem(d, R.id.nav_upload)
        assertTrue(Dash.content(d) is UploadDataFragment)
        Dash.drawerItem(d, R.id.nav_settings)
        assertTrue(Dash.content(d) is SettingsFragment)
        // Back returns to the upload screen, so switching to settings through the drawer was put
        // on the back stack.
        d.onBackPressed(); Dash.settle()
        assertTrue(Dash.content(d) is UploadDataFragment)
    }

    @Test
    fun downloadResyncsSchemes() {
        val d = rahul().get()
        SugarRecord.deleteAll(Datum::class.java)
        // Counted before the tap so only the request the download makes is measured.
        val before = Dash.requests(server, "get_po_scheme")
        Dash.drawerItem(d, R.id.nav_download)
        // The table was emptied above, so two rows can only come from the new sync.
        Dash.until("the schemes re-synced") { SugarRecord.count<Datum>(Datum::class.java) == 2L }
        // Exactly one more scheme request, so the download asks once.
        assertEquals(before + 1, Dash.requests(server, "get_po_scheme"))
        assertEquals(listOf("Pune Ring Road", "Samruddhi Expressway"), Dash.schemeNames(d))
    }

    @Test
    fun downloadRefusedWhileSurveysWaitForUpload() {
        val d = rahul().get()
        // Stored after the dashboard opened, so only the download tap sees it.
        pendingUpload()
        val before = Dash.requests(server, "get_po_scheme")
        Dash.drawerItem(d, R.id.nav_download)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // The download is refused with a dialog telling the officer to upload first.
        assertEquals(d.getString(R.string.message_need_upload), shadowOf(alert).message.toString())
        // Settled before counting, so a request posted after the dialog would still be seen.
        Dash.settle()
        assertEquals(before, Dash.requests(server, "get_po_scheme"))
        // The waiting survey is left in place by the refusal.
        assertEquals(1L, SugarRecord.count<SubmittedSurveyData>(SubmittedSurveyData::class.java))
    }

    @Test
    fun logoutConfirmedClearsPrefsAndTablesAndOpensLogin() {
        // The controller is kept so that the finishing state of the same activity can be read
        // after logout.
        val c = rahul()
        val d = c.get()
        Dash.drawerItem(d, R.id.nav_logout)
        val dialog = ShadowDialog.getLatestDialog()
        // With nothing waiting for upload, the dialog shows the plain logout message.
        assertEquals(d.getString(R.string.msg_logout), dialog.findViewById<TextView>(R.id.dialog_logout_msg).text.toString())
        dialog.findViewById<View>(R.id.dialog_logout_btn_yes).performClick()
        // The default passed is true, so this passes only if false was actually stored.
        assertFalse(ACU.MySP.getSPBoolean(d, ACU.LOGIN_FLAG, true))
        assertEquals(0L, SugarRecord.count<Datum>(Datum::class.java))
        // Logout starts the login screen and finishes the dashboard.
        assertEquals(LoginActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertTrue(d.isFinishing)
    }

    @Test
    fun logoutWarnsOfflineWhileSurveysWaitAndNoKeepsSession() {
        val d = rahul().get()
        // The waiting survey makes the logout dialog show its offline warning instead.
        pendingUpload()
        Dash.drawerItem(d, R.id.nav_logout)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(d.getString(R.string.msg_logout_offline), dialog.findViewById<TextView>(R.id.dialog_logout_msg).text.toString())
        // No closes the dialog and leaves the session as it was.
        dialog.findViewById<View>(R.id.dialog_logout_btn_no).performClick()
        assertFalse(dialog.isShowing)
        // The default passed is false, so this passes only if the login flag is still stored as
        // true.
        assertTrue(ACU.MySP.getSPBoolean(d, ACU.LOGIN_FLAG, false))
        // Both scheme rows remain, so No clears no tables.
        assertEquals(2L, SugarRecord.count<Datum>(Datum::class.java))
    }

    @Test
    fun drawerHeaderShowsPrefsAndFollowsProfileUpdate() {
        val d = rahul().get()
        val header = d.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val name = header.findViewById<TextView>(R.id.nav_header_dashboard_txt_name)
        // The header's name and email are filled from the preferences stored at login.
        assertEquals("Rahul Patil", name.text.toString())
        assertEquals("rahul.patil@example.com", header.findViewById<TextView>(R.id.nav_header_dashboard_txt_email).text.toString())

        Dash.drawerItem(d, R.id.nav_my_profile)
        // The profile screen is the fragment the drawer tap placed in the content area.
        val profile = Dash.content(d)!!.requireView()
        profile.findViewById<EditText>(R.id.fragment_my_profile_edt_first_name).setText("Rahul S. Patil")
        profile.findViewById<View>(R.id.fragment_my_profile_txt_update_profile).performClick()
        // The name is set only once the profile update has come back, hence the wait rather than a
        // direct check.
        Dash.until("the header refreshed") { name.text.toString() == "Rahul S. Patil" }
    }

    @Test
    fun bankBannerOpensBankDetailsAndHidesOnceSaved() {
        val d = rahul().get()
        val banner = d.findViewById<TextView>(R.id.activity_main_dashboard_txt_bank_details_marque)
        // Visible at first because the officer has no account number stored.
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick(); Dash.settle()
        assertTrue(Dash.content(d) is BankDetailsFragment)

        val bank = Dash.content(d)!!.requireView()
        bank.findViewById<EditText>(R.id.fragment_bank_details_edt_account_number).setText("30012345678")
        bank.findViewById<EditText>(R.id.fragment_bank_details_edt_account_holder_name).setText("Rahul Patil")
        // Position 1 of the account type list; with real spinner selection the choice reaches the
        // listener on layout.
        bank.findViewById<android.widget.Spinner>(R.id.fragment_bank_details_sp_account_type).setSelection(1)
        bank.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code).setText("SBIN0011742")
        // Saving waits until the IFSC lookup has filled the bank name.
        Dash.until("the IFSC looked up") { bank.findViewById<EditText>(R.id.fragment_bank_details_edt_bank_name).text.isNotEmpty() }
        bank.findViewById<View>(R.id.fragment_bank_details_txt_registration).performClick()
        Dash.until("the banner hidden") { banner.visibility == View.GONE }
        // The stub server keeps the saved details under key "1", and the account number typed
        // above must be there.
        assertEquals("30012345678", server.bankDetails()["1"]!!["account_number"])
    }

    @Test
    fun bannerHiddenWhenAccountStored() {
        val intent = Dash.login("rahul.patil@example.com", "Survey@123")
        // Stored in the application's preferences between login and open, so the dashboard finds
        // an account number when it starts.
        ACU.MySP.setSPString(org.robolectric.RuntimeEnvironment.getApplication(), ACU.ACC_NO, "30012345678")
        val d = Dash.open(intent).get()
        assertEquals(View.GONE, d.findViewById<View>(R.id.activity_main_dashboard_txt_bank_details_marque).visibility)
    }

    @Test
    fun toolbarToggleSwitchesToMarathiAndBack() {
        val c = rahul()
        // The toggle stores "mr" and switches the dashboard to Marathi once the looper settles.
        c.get().findViewById<ToggleButton>(R.id.tb_language).performClick(); Dash.settle()
        // Read again from the controller, not reused from before the switch.
        var d = c.get()
        assertEquals("mr", ACU.MySP.getSPString(d, ACU.SELECTED_LOCALE, ""))
        assertEquals("मुख्यपृष्ठ", d.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home).title.toString())
        // In Marathi the toggle shows unchecked.
        assertFalse(d.findViewById<ToggleButton>(R.id.tb_language).isChecked)

        d.findViewById<ToggleButton>(R.id.tb_language).performClick(); Dash.settle()
        d = c.get()
        // A second tap brings the menu back to English.
        assertEquals("Home", d.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home).title.toString())
    }

    @Test
    fun optionsMenuLanguageDialogSwitchesToMarathi() {
        val c = rahul()
        // The options menu's language item opens the language dialog.
        shadowOf(c.get()).clickMenuItem(R.id.action_language)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_lang_btn_marathi).performClick(); Dash.settle()
        val d = c.get()
        assertEquals("mr", ACU.MySP.getSPString(d, ACU.SELECTED_LOCALE, ""))
        assertEquals("मुख्यपृष्ठ", d.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home).title.toString())
        // the toolbar toggle follows: one tap switches back
        assertFalse(d.findViewById<ToggleButton>(R.id.tb_language).isChecked)
        d.findViewById<ToggleButton>(R.id.tb_language).performClick(); Dash.settle()
        // The toggle's state follows a change made in the dialog, so one tap returns to English.
        assertEquals("Home", c.get().findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home).title.toString())
    }

    @Test
    fun notificationOfWorkAllocationResyncsSchemes() {
        val intent = Dash.login("rahul.patil@example.com", "Survey@123")
        // Emptied before the dashboard starts, so two rows can only come from the sync the
        // notification causes.
        SugarRecord.deleteAll(Datum::class.java)
        val before = Dash.requests(server, "get_po_scheme")
        // Opening from a notification of type lineman_work_allocation makes the dashboard ask for
        // the schemes again.
        val d = Dash.open(intent.putExtra("from", "notification").putExtra("not_type", "lineman_work_allocation")).get()
        Dash.until("the schemes re-synced") { SugarRecord.count<Datum>(Datum::class.java) == 2L }
        // One extra scheme request, made by the notification start alone.
        assertEquals(before + 1, Dash.requests(server, "get_po_scheme"))
        assertEquals(listOf("Pune Ring Road", "Samruddhi Expressway"), Dash.schemeNames(d))
    }
}
