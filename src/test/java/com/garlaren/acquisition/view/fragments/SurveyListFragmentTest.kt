/*
 * Exercises the site list screen that a work card opens, in both its list and its map modes, under
 * Robolectric with the test server behind it. siteList, row and top come from VerificationHost;
 * the private extensions here read the fragment's views, the beneficiary names in its data, and
 * the markers of its child map fragment. The tests cover search and filter, the survey and
 * inspection tabs, the map with its own-position marker and live location updates, scheduling
 * through date and time dialogs, and the buttons that lead to dialer, survey report and bank
 * details. Every interaction is followed by idle() so work posted to the main looper runs before
 * the assertions.
 */
package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.fragments.VerificationHost.dashboard
import com.garlaren.acquisition.view.fragments.VerificationHost.idle
import com.garlaren.acquisition.view.fragments.VerificationHost.row
import com.garlaren.acquisition.view.fragments.VerificationHost.siteList
import com.garlaren.acquisition.view.fragments.VerificationHost.tapScheme
import com.garlaren.acquisition.view.fragments.VerificationHost.top
import com.garlaren.acquisition.TestHost.waitFor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SurveyListFragmentTest {
    @Before
    fun setUp() { TestHost.setUp() }

    /**
     * The allocated joint-survey work card; most tests open the list from it.
     */
    private val allocated = R.id.fragment_lineman_work_survey_cv_jsr_allocated_work

    private fun SurveyListFragment.find(id: Int): View = requireView().findViewById(id)
    private fun SurveyListFragment.rows() = find(R.id.fragment_survey_list_rv) as RecyclerView
    /**
     * Reads the fragment's own data list rather than the adapter, so search and filter results are
     * checked as the fragment holds them; the !! fails the test if no data was ever loaded.
     */
    private fun SurveyListFragment.names() = siteInfoData!!.map { it.benfName }
    /**
     * The map lives in a child SupportMapFragment; its googleMap property gives the test the
     * markers and polylines drawn on it.
     */
    private fun SurveyListFragment.map(): GoogleMap =
        (childFragmentManager.findFragmentById(R.id.fragment_survey_list_map) as SupportMapFragment).googleMap
    /**
     * The toolbar icon switches between list and map mode in both directions.
     */
    private fun SurveyListFragment.toggleMap() { find(R.id.fragment_survey_list_img_toolbar_map_list).performClick(); idle() }
    /**
     * The officer's own marker is tagged "me"; dropping it leaves only the site markers' titles.
     */
    private fun GoogleMap.sites() = markers.filter { it.tag != "me" }.map { it.title }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The query is sent through the IME search action, as the keyboard's search key sends it,
     * after the text is set.
     */
    private fun search(list: SurveyListFragment, what: String) {
        val edt = list.find(R.id.fragment_survey_list_edt_search) as EditText
        edt.setText(what)
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun listShowsTheSitesOfItsWorkTypeAndSearchesThem() {
        val (_, list) = siteList(allocated)
        assertEquals(listOf("Dattatray Shinde"), list.names())
        val r = row(list.rows(), 0)
        assertEquals("Dattatray Shinde", text(r, R.id.list_item_benf_survey_list_txt_benf_name))
        assertEquals("Gat 214, Paud", text(r, R.id.list_item_benf_survey_list_txt_address))
        assertEquals("Sahyadri Surveys", text(r, R.id.list_item_benf_survey_list_txt_vendor_name))
        assertEquals("Amol Kale", text(r, R.id.list_item_benf_survey_list_txt_site_eng_name))
        // An unscheduled site shows the not-scheduled status and a disabled survey button.
        assertEquals("Not scheduled", text(r, R.id.list_item_benf_survey_list_txt_status))
        assertFalse(r.findViewById<View>(R.id.list_item_benf_survey_list_btn_survey).isEnabled)

        // A query matching nothing empties the adapter and shows the no-data label.
        search(list, "zzz")
        assertEquals(0, list.rows().adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.find(R.id.fragment_survey_list_txt_no_data).visibility)
        // An upper-case part of the surname finds the site again, so matching ignores case; the
        // no-data label hides and the search box gives up focus.
        search(list, "SHIN")
        assertEquals(listOf("Dattatray Shinde"), list.names())
        assertEquals(1, list.rows().adapter!!.itemCount)
        assertEquals(View.GONE, list.find(R.id.fragment_survey_list_txt_no_data).visibility)
        assertFalse(list.find(R.id.fragment_survey_list_edt_search).hasFocus())
    }

    @Test
    fun tabsSwitchBetweenJointSurveyAndJointInspection() {
        // Opened from the toolbar filter icon, the list gets the work_type argument "0", which is
        // the case that shows the two tabs.
        val (dash, list) = siteList(R.id.fragment_lineman_work_img_toolbar_filter)
        assertEquals("0", list.requireArguments().getString("work_type"))
        val tabs = list.find(R.id.fragment_survey_list_tab_subject) as TabLayout
        assertEquals(View.VISIBLE, tabs.visibility)
        // Tab labels are read from each tab's custom TextView, not from the tab's own text.
        assertEquals(listOf("Joint Survey", "Joint Inspection"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        assertEquals(listOf("Dattatray Shinde"), list.names())
        // a site not yet surveyed shows as survey work, to be scheduled
        val survey = row(list.rows(), 0)
        assertEquals("Not scheduled", text(survey, R.id.list_item_benf_survey_list_txt_status))
        assertEquals(View.VISIBLE, survey.findViewById<View>(R.id.list_item_benf_survey_list_img_calendar).visibility)
        // Selecting the second tab replaces the data with the inspection site, whose survey button
        // is enabled and carries the btn_survey label.
        tabs.getTabAt(1)!!.select(); idle()
        assertEquals(listOf("Lata Gaikwad"), list.names())
        val inspection = row(list.rows(), 0)
        assertEquals(dash.getString(R.string.btn_survey), text(inspection, R.id.list_item_benf_survey_list_btn_survey))
        assertTrue(inspection.findViewById<View>(R.id.list_item_benf_survey_list_btn_survey).isEnabled)
        // on the map a tab change redraws the markers
        list.toggleMap()
        assertEquals(listOf("Lata Gaikwad"), list.map().sites())
        tabs.getTabAt(0)!!.select(); idle()
        assertEquals(listOf("Dattatray Shinde"), list.map().sites())
        // Switching tabs while in map mode keeps the map shown and the list hidden.
        assertEquals(View.VISIBLE, list.find(R.id.fragment_survey_list_ll_map).visibility)
        assertEquals(View.GONE, list.find(R.id.fragment_survey_list_rv).visibility)
    }

    /**
     * Opens the filter sheet, sets both spinners by position (0 is the placeholder entry in each),
     * taps apply and returns the newest toast; the sheet must be closed after apply, whether the
     * choice was accepted or refused.
     */
    private fun filter(list: SurveyListFragment, village: Int, vendor: Int): String? {
        list.find(R.id.fragment_survey_list_fb_filter).performClick(); idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).setSelection(village); idle()
        sheet.findViewById<Spinner>(R.id.dialog_filter_spinner_select_vendor).setSelection(vendor); idle()
        sheet.findViewById<View>(R.id.dialog_filter_btn_apply).performClick(); idle()
        assertFalse(sheet.isShowing)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun filterSheetNarrowsTheListByVillageAndVendor() {
        val (_, list) = siteList(allocated)
        list.find(R.id.fragment_survey_list_fb_filter).performClick(); idle()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's decor view is searched because the title belongs to the dialog's window, not
        // to the fragment.
        assertEquals("Search by Location", text(sheet.window!!.decorView, R.id.dialog_filter_txt_title))
        val villages = sheet.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).adapter
        // Villages come in a fixed order with the placeholder first; vendors are compared as a
        // set, so their order is left open.
        assertEquals(listOf("--Select Village--", "Paud", "Lavale"), (0 until villages.count).map { villages.getItem(it).toString() })
        val vendors = sheet.findViewById<Spinner>(R.id.dialog_filter_spinner_select_vendor).adapter
        assertEquals(setOf("--Select Vendor--", "Sahyadri Surveys", "Godavari Infra"), (0 until vendors.count).map { vendors.getItem(it).toString() }.toSet())
        sheet.findViewById<View>(R.id.dialog_filter_iv_close).performClick(); idle()
        assertFalse(sheet.isShowing)

        // Position 0 in both spinners means nothing chosen: apply is refused with a toast and the
        // list keeps its one site.
        assertEquals("Please select a village or a vendor", filter(list, 0, 0))
        assertEquals(listOf("Dattatray Shinde"), list.names())
        // Position 2 is the second real village; the only allocated site lies in the first one, so
        // the list empties.
        assertEquals("Filter applied", filter(list, 2, 0)) // Lavale
        assertEquals(emptyList<String>(), list.names())
        // Going back to the first village brings the site back after the empty result, so each
        // apply filters the full data again rather than the last result.
        filter(list, 1, 0) // Paud
        assertEquals(listOf("Dattatray Shinde"), list.names())
        // The vendor's position is looked up by name, since this test does not fix the vendor
        // order.
        val godavari = (0 until vendors.count).first { vendors.getItem(it).toString() == "Godavari Infra" }
        // Village and vendor must both match; the site's vendor is a different one, so nothing
        // remains.
        filter(list, 1, godavari)
        assertEquals(emptyList<String>(), list.names())
    }

    @Test
    fun mapShowsTheOfficerAndTheSitesAndTogglesBackToTheList() {
        val app = RuntimeEnvironment.getApplication()
        // Permission, an enabled GPS provider and one simulated fix are all in place before the
        // list screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5204; longitude = 73.8567; time = System.currentTimeMillis() })
        val (_, list) = siteList(allocated)
        // Waiting on the latitude stored in preferences as a string tells the test the fix has
        // been taken in before the map is opened.
        waitFor("the officer's fix") { ACU.MySP.getSPString(app, ACU.CURR_LAT, "") == "18.5204" }
        list.toggleMap()
        assertEquals(View.VISIBLE, list.find(R.id.fragment_survey_list_ll_map).visibility)
        // In map mode the list, the search box, the filter button and the marker card are all
        // hidden.
        for (id in listOf(R.id.fragment_survey_list_rv, R.id.fragment_survey_list_edt_search, R.id.fragment_survey_list_fb_filter, R.id.fragment_survey_list_cv_main))
            assertEquals(View.GONE, list.find(id).visibility)
        val map = list.map()
        // single() fails unless exactly one own-position marker exists, so the officer is not
        // drawn twice.
        val me = map.markers.single { it.tag == "me" }
        assertEquals(LatLng(18.5204, 73.8567), me.position)
        val site = map.markers.single { it.tag == "0" }
        assertEquals("Dattatray Shinde", site.title)
        assertEquals(LatLng(18.5236, 73.6181), site.position)
        // The site marker uses the on-hold drawable, matching the site's unscheduled state.
        assertEquals(R.drawable.onhold_iv, site.icon.resourceId)
        // Exactly one polyline is drawn, joining the officer's position to the site in that order.
        assertEquals(listOf(me.position, site.position), map.polylines.single().points)

        list.toggleMap()
        assertEquals(View.VISIBLE, list.find(R.id.fragment_survey_list_rv).visibility)
        assertEquals(View.GONE, list.find(R.id.fragment_survey_list_ll_map).visibility)
        // Back in list mode the search box returns along with the list, and the map is hidden.
        assertEquals(View.VISIBLE, list.find(R.id.fragment_survey_list_edt_search).visibility)
    }

    @Test
    fun liveLocationUpdatesStopWithTheScreenAndStartAgainWithIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true) // on, with no fix yet
        siteList(allocated)
        // Registration of the GPS request is polled for rather than assumed to be done when
        // siteList returns.
        waitFor("live updates") { lm.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // Pausing and stopping the activity must remove every GPS request, and starting and
        // resuming it must register one again.
        VerificationHost.controller.pause().stop()
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        VerificationHost.controller.start().resume(); idle()
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty())
    }

    @Test
    fun listAndMapAgreeOnCompletedAndPendingWork() {
        val dash = dashboard()
        // Site 5001 is set to verification status '0' in the database before the scheme opens, so
        // it falls under pending work while the other site stays under completed.
        SugarRecord.executeQuery("update site_info set verification_status='0' where site_id='5001'")
        tapScheme(dash)
        for ((card, name) in listOf(R.id.fragment_lineman_work_survey_cv_jsr_completed_work to "Lata Gaikwad",
                R.id.fragment_lineman_work_survey_cv_jsr_pending_work to "Dattatray Shinde")) {
            // Each pass starts from the work screen, which the back tap at the end of the previous
            // pass returned to.
            top<LinemanWorkFragment>(dash).requireView().findViewById<View>(card).performClick(); idle()
            val list = top<SurveyListFragment>(dash)
            assertEquals(listOf(name), list.names())
            list.toggleMap()
            // For each card the map shows exactly the sites the list shows.
            assertEquals(listOf(name), list.map().sites())
            list.find(R.id.fragment_survey_list_img_toolbar_back).performClick(); idle()
        }
    }

    @Test
    fun markerCardShowsTheSiteAndOpensItsSurvey() {
        val (dash, list) = siteList(allocated)
        list.toggleMap()
        val map = list.map()
        // performMarkerClick runs the map's marker listener as a tap on the site marker would.
        map.performMarkerClick(map.markers.single { it.tag == "0" }); idle()
        val card = list.find(R.id.fragment_survey_list_cv_main)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Dattatray Shinde", text(card, R.id.fragment_survey_list_txt_benf_name))
        assertEquals("Gat 214, Paud", text(card, R.id.fragment_survey_list_txt_address))
        // The card shows only the last four digits of the identity number, the rest masked.
        assertEquals("Aadhaar No.: XXXX-XXXX-4821", text(card, R.id.fragment_survey_list_txt_adhar))
        assertEquals("Under process for verification", text(card, R.id.fragment_survey_list_txt_status))
        val survey = card.findViewById<TextView>(R.id.fragment_survey_list_btn_survey)
        assertEquals("Verify / Hold", survey.text.toString())
        assertEquals(View.VISIBLE, survey.visibility)

        // The card's button opens the survey report with the site's ids and details as string
        // arguments; user_type is "update" and report_type "survey".
        survey.performClick(); idle()
        val args = top<SurveyReportFragment>(dash).requireArguments()
        assertEquals(listOf("101", "5001", "Dattatray Shinde", "9765401234", "update", "survey", "1"),
            listOf("scheme_id", "site_id", "benf_name", "mobile", "user_type", "report_type", "dist_id").map { args.getString(it) })
        // Popping back returns to the same list screen, whose map and card views are the ones
        // already held here.
        dash.supportFragmentManager.popBackStackImmediate(); idle()
        // Clicking the officer's own marker hides the card again.
        map.performMarkerClick(map.markers.single { it.tag == "me" }); idle()
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun callingTheSiteEngineerDialsHisNumber() {
        val (dash, list) = siteList(allocated)
        // Tapping the site engineer's mobile starts an ACTION_DIAL intent with a tel: URI, which
        // opens the dialer with the number filled in rather than placing the call.
        row(list.rows(), 0).findViewById<View>(R.id.list_item_benf_survey_list_txt_site_eng_mobile).performClick()
        val dial = shadowOf(dash).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9890011122", dial.dataString)
    }

    /**
     * Taps the first row's calendar icon, sets a day in the date dialog and confirms it, which is
     * what opens the time dialog; setting 14:30 there and confirming sends the schedule. The month
     * given to updateDate is zero-based, so 0 is January.
     */
    private fun schedule(list: SurveyListFragment) {
        row(list.rows(), 0).findViewById<View>(R.id.list_item_benf_survey_list_img_calendar).performClick(); idle()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(2030, 0, 15)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(14, 30)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    /**
     * Reads the schedule straight from the site_info table; single() fails if the id matches no
     * row or several.
     */
    private fun stored(siteId: String) =
        SugarRecord.findWithQuery(SiteDatum::class.java, "select * from site_info where site_id=?", siteId).single().scheduleDate

    @Test
    fun schedulingADateSendsItStoresItAndReloadsTheList() {
        val (_, list) = siteList(allocated)
        schedule(list)
        // The stored schedule starts empty and changes only once the server's answer has been
        // handled, so waiting for a non-empty value waits for the whole round trip.
        waitFor("the schedule answer") { stored("5001") != "" }
        // The request carries date and time apart, with seconds added to the time (14:30 becomes
        // 14:30:00); the stored value joins the two with a space.
        assertEquals(mapOf("scheme_id" to "101", "benf_id" to "5001", "date" to "2030-01-15", "time" to "14:30:00", "is_survey" to "1"),
            TestHost.server.scheduleUpdates().single().filterKeys { it in setOf("scheme_id", "benf_id", "date", "time", "is_survey") })
        assertEquals("2030-01-15 14:30:00", stored("5001"))
        assertEquals("Schedule updated successfully", ShadowToast.getTextOfLatestToast())
        val r = row(list.rows(), 0)
        assertEquals("2030-01-15 14:30:00", text(r, R.id.list_item_benf_survey_list_txt_schedule_on))
        // Once scheduled the row flips: the survey button is enabled and the calendar icon
        // disabled.
        assertTrue(r.findViewById<View>(R.id.list_item_benf_survey_list_btn_survey).isEnabled)
        assertFalse(r.findViewById<View>(R.id.list_item_benf_survey_list_img_calendar).isEnabled)
    }

    @Test
    fun aScheduleTheBackEndRefusesIsNotStored() {
        val dash = dashboard()
        SugarRecord.executeQuery("update site_info set site_id='5999' where site_id='5001'") // a site the back end doesn't know
        tapScheme(dash)
        top<LinemanWorkFragment>(dash).requireView().findViewById<View>(allocated).performClick(); idle()
        // The type argument of top is inferred as SurveyListFragment from the parameter of
        // schedule.
        schedule(top(dash))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Beneficiary not found in this scheme" }
        // After the refusal the stored schedule is still empty and the server has recorded no
        // schedule update.
        assertEquals("", stored("5999"))
        assertTrue(TestHost.server.scheduleUpdates().isEmpty())
    }

    @Test
    fun surveyOpensForAScheduledSiteOrANewBeneficiary() {
        // Opened from the allocated inspection card, so the row holds the inspection site.
        val (dash, list) = siteList(R.id.fragment_lineman_work_survey_cv_jis_allocated_work)
        val r = row(list.rows(), 0)
        assertEquals("Lata Gaikwad", text(r, R.id.list_item_benf_survey_list_txt_benf_name))
        r.findViewById<View>(R.id.list_item_benf_survey_list_btn_survey).performClick(); idle()
        val args = top<SurveyReportFragment>(dash).requireArguments()
        // An inspection passes district, taluka and site engineer name along, with report_type
        // "inspection".
        assertEquals(listOf("101", "5002", "1", "11", "Amol Kale", "update", "inspection"),
            listOf("scheme_id", "site_id", "dist_id", "taluka_id", "se_name", "user_type", "report_type").map { args.getString(it) })
        dash.supportFragmentManager.popBackStackImmediate(); idle()

        // The new-beneficiary link opens the report with user_type "new" and no site_id argument
        // at all, hence the null.
        list.find(R.id.fragment_survey_list_txt_new_benf_survey).performClick(); idle()
        val fresh = top<SurveyReportFragment>(dash).requireArguments()
        assertEquals(listOf("101", "new", null), listOf("scheme_id", "user_type", "site_id").map { fresh.getString(it) })
    }

    @Test
    fun bankBannerShowsUntilThereIsAnAccountAndOpensBankDetails() {
        val (dash, list) = siteList(allocated)
        // The bank-details banner is visible while no account number is stored.
        val banner = list.find(R.id.fragment_survey_list_txt_bank_details_marque)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick(); idle()
        // top throws if no BankDetailsFragment is on the dashboard, which is the assertion here.
        top<BankDetailsFragment>(dash)
        dash.supportFragmentManager.popBackStackImmediate(); idle()
        list.find(R.id.fragment_survey_list_img_toolbar_back).performClick(); idle()

        // Once an account number is in preferences, the list opened again from the work card hides
        // the banner.
        ACU.MySP.setSPString(dash, ACU.ACC_NO, "123456789012")
        top<LinemanWorkFragment>(dash).requireView().findViewById<View>(allocated).performClick(); idle()
        assertEquals(View.GONE, top<SurveyListFragment>(dash).find(R.id.fragment_survey_list_txt_bank_details_marque).visibility)
    }
}
