/*
 * Robolectric tests drive the dashboard's upload screen against the test back end that TestHost
 * holds. setUp logs in, downloads the officer's schemes and padas through the drawer, and notes
 * how many submissions the server already holds. Each test seeds pending or uploaded
 * SubmittedSurveyData rows with saved(), opens the screen from the drawer, and reads back its
 * rows, the record label and the upload button. Uploads are then checked on the server side
 * (submissions, pada updates, request order) and locally (is_upload flags and the two lists).
 */
package com.garlaren.acquisition.view.fragments

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.dashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.idle
import com.garlaren.acquisition.view.fragments.DrawerScreens.loggedIn
import com.garlaren.acquisition.view.fragments.DrawerScreens.openFromDrawer
import com.garlaren.acquisition.view.fragments.DrawerScreens.requests
import com.garlaren.acquisition.view.fragments.DrawerScreens.string
import com.garlaren.acquisition.view.fragments.DrawerScreens.tap
import com.garlaren.acquisition.view.fragments.DrawerScreens.toast
import com.garlaren.acquisition.view.fragments.DrawerScreens.type
import com.garlaren.acquisition.view.fragments.DrawerScreens.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.orm.SugarRecord
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UploadDataFragmentTest {
    private lateinit var dash: MainDashboard
    /**
     * Count of server submissions present right after the download; received() drops this many so
     * only surveys sent during the test are compared.
     */
    private var seeded = 0

    /**
     * The order matters: TestHost is prepared before login, and the dashboard exists before the
     * drawer can open the download screen.
     */
    @Before
    fun setUp() {
        TestHost.setUp()
        loggedIn()
        dash = dashboard()
        // The officer's work is downloaded from the drawer first (schemes, their districts, talukas, villages, padas).
        openFromDrawer(dash, R.id.nav_download)
        // Tests rely on downloaded pada rows; padaMarked only updates rows that already exist, so
        // without this wait it would change nothing.
        waitFor("the download") { SugarRecord.count<Pada>(Pada::class.java) > 0 }
        seeded = TestHost.server.submissions().size
    }

    /** A survey as the survey screen saves it (pending), answers "id__category__discrepancy". */
    private fun saved(benef: String, scheme: String, district: String, taluka: String, village: String, pada: String,
                      report: String = "", owner: String = benef, time: String = "2024-06-01 10:00:00") = SubmittedSurveyData().apply {
        // The site, photo and signature fields are filled so the record looks like one the survey
        // screen saved; isUpload "0" below is what makes it pending.
        schemeId = scheme; siteId = ""; districtId = district; benefName = benef; benefRelation = "Self"; officerName = "Rahul Patil"
        siteLatLong = "18.5236,73.6181"; siteAddress = "Gat 214, $village"; accuracy = "5.0"; isNetworkAvail = "Y"; networkSims = "Jio"
        photo1 = ""; photo2 = ""; photo3 = ""; photo4 = ""; photo5 = ""; photo6 = ""; officerSign = ""; benefSign = ""; seSign = ""
        isUpload = "0"; surveyTime = time; reportType = report; verificationData = "[]"; surveyStatus = "1"; isApprove = "1"; uploadCopy = ""
        // Answers use the "value__0__0" form. owner defaults to the beneficiary, so passing owner
        // = "" yields an empty owner answer that the server refuses.
        surveyData = JSONObject(mapOf("district_id_2" to "${district}__0__0", "taluka_2" to "${taluka}__0__0", "village_2" to "${village}__0__0",
            "pada_id" to "${pada}__0__0", "owner_name" to "${owner}__0__0", "gat_no" to "214__0__0", "land_type" to "1__0__0",
            "consent" to "4__0__0", "structure_type" to "1__0__0", "structure_area" to "40__0__0", "occupied" to "4__0__0")).toString()
        // apply returns the saved record, so a caller can change a field and save again, as
        // pendingAndUploadedLists does to mark one survey uploaded.
        save()
    }

    /** The pada flags the survey screen stores for upload. */
    private fun padaMarked(pada: String, scheme: String) =
        SugarRecord.findWithQuery(Pada::class.java, "update pada set is_msedcl=?,is_scheme=?,is_upload='0' where pada_id=? and scheme_id=?", "N", "Y", pada, scheme)

    /**
     * The cast fails with ClassCastException if the drawer item opens any other fragment.
     */
    private fun open() = openFromDrawer(dash, R.id.nav_upload) as UploadDataFragment
    private fun UploadDataFragment.view(id: Int) = requireView().findViewById<View>(id)
    private fun UploadDataFragment.label() = (view(R.id.fragment_survey_list_txt_no_data) as TextView).text.toString()
    private fun UploadDataFragment.button() = view(R.id.list_item_benf_survey_list_btn_survey) as TextView

    /** The rows shown: beneficiary name and status label. */
    private fun UploadDataFragment.rows(): List<Pair<String, String>> {
        val rv = view(R.id.fragment_survey_list_rv) as RecyclerView
        // Under Robolectric the list is not laid out by itself; measuring and laying out at
        // 720x4000 binds child views for the rows that fit, and rows past that height would be
        // missing from rows().
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 4000)
        // childCount counts only bound children, so this reads what is on screen, not the
        // adapter's full data.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.list_item_benf_survey_list_txt_benf_name).text.toString() to
                it.findViewById<TextView>(R.id.list_item_benf_survey_list_txt_status).text.toString()
        }
    }

    /** Beneficiaries of the surveys the back end received during the test. */
    private fun received() = TestHost.server.submissions().drop(seeded).map { it.fields["benef_name"] }

    /**
     * Reads the local pending set directly from the table, independent of what the screen shows.
     */
    private fun pending() = SugarRecord.findWithQuery(SubmittedSurveyData::class.java, "SELECT * FROM submitted_survey_data where is_upload='0'")
        .map { it.benefName }

    @Test
    fun pendingAndUploadedLists() {
        // A report type of "inspection" shows the inspection label; the empty default shows the
        // verification label, as the assertion below expects.
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111", report = "inspection")
        saved("Lata Gaikwad", "101", "1", "11", "112", "1121")
        // isUpload "1" puts this survey in the completed list only, so the pending count stays at
        // 2.
        saved("Ganesh Bhoir", "102", "2", "21", "211", "2111").apply { isUpload = "1"; save() }
        val f = open()
        assertEquals(listOf("Dattatray Shinde" to string(R.string.txt_inspection), "Lata Gaikwad" to string(R.string.txt_verification)), f.rows())
        // The label and the button both count the two pending surveys; the uploaded one is not
        // included.
        assertEquals("2 Records found", f.label())
        assertEquals("(2) " + string(R.string.upload_data), f.button().text.toString())
        assertEquals(View.VISIBLE, f.button().visibility)

        // Switching to completed lists uploaded surveys and hides the upload button.
        tap(f.view(R.id.fragment_survey_list_rb_completed))
        assertEquals(listOf("Ganesh Bhoir" to string(R.string.txt_verification)), f.rows())
        assertEquals("1 Records found", f.label())
        assertEquals(View.GONE, f.button().visibility)
    }

    @Test
    fun uploadAll() {
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111")
        saved("Lata Gaikwad", "101", "1", "11", "112", "1121")
        // Only pada 1111 of scheme 101 is marked, so exactly one pada status update is expected
        // before the surveys go.
        padaMarked("1111", "101")
        val f = open()
        tap(f.view(R.id.fragment_survey_list_rb_completed))
        // An empty completed list shows its own message instead of a count.
        assertEquals("Completed work not found.", f.label())
        tap(f.view(R.id.fragment_survey_list_rb_pending))

        tap(f.button())
        waitFor("the upload to end") { f.label() == "No pending work to upload." }
        assertEquals("(0) " + string(R.string.upload_data), f.button().text.toString())
        // The upload's progress dialog must be closed once the label reports nothing pending.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)

        assertEquals(listOf("101" to "1111"), TestHost.server.padaUpdates().map { it["scheme_id"] to it["pada_id"] })
        // The server stores the flags the pada was marked with locally.
        assertEquals("N" to "Y", TestHost.server.pada("1111")!!.let { it["is_msedcl"] to it["is_scheme"] })
        // After a successful status update, no local pada is left with is_upload '0'.
        assertTrue(SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where is_upload='0'").isEmpty())
        assertEquals(listOf("Dattatray Shinde", "Lata Gaikwad"), received())
        // Index seeded + 1 is the second survey sent in this test; its owner answer arrives
        // without the "__0__0" suffix.
        assertEquals("Lata Gaikwad", TestHost.server.submissions()[seeded + 1].fields["owner_name"])
        val order = TestHost.server.requests().map { it["path"]!!.substringAfterLast('/') }.filter { it == "update_pada_status" || it == "benef_register" }
        // The pada update is sent before either survey is registered.
        assertEquals(listOf("update_pada_status", "benef_register", "benef_register"), order)
        assertTrue(pending().isEmpty())
        tap(f.view(R.id.fragment_survey_list_rb_completed))
        assertEquals(listOf("Dattatray Shinde", "Lata Gaikwad"), f.rows().map { it.first })
    }

    @Test
    fun aSurveyTheServerAlreadyHasIsMarkedAndTheNextOneGoes() {
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111")
        // With this duplicate, three register requests are made but the server keeps only two
        // surveys, and all three local rows still end up uploaded.
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111")  // saved twice
        saved("Lata Gaikwad", "101", "1", "11", "112", "1121")
        val f = open()
        tap(f.button())
        waitFor("the upload to end") { f.label() == "No pending work to upload." }
        assertEquals(listOf("Dattatray Shinde", "Lata Gaikwad"), received())
        assertEquals(3, requests("benef_register").size)
        assertTrue(pending().isEmpty())
    }

    @Test
    fun aRefusedSurveyStopsTheUploadAndStaysPending() {
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111")
        // The refusal stops the loop, so Ganesh Bhoir is never sent even though its data is valid.
        saved("Lata Gaikwad", "101", "1", "11", "112", "1121", owner = "")  // no owner name: the server refuses it
        saved("Ganesh Bhoir", "102", "2", "21", "211", "2111")
        val f = open()
        tap(f.button())
        // Two register requests mean the first survey was accepted and the second refused; the
        // label going back to 2 records shows the list was reloaded.
        waitFor("the upload to stop") { f.label() == "2 Records found" && requests("benef_register").size == 2 }
        // Drains the main looper so any pending dialog dismissal runs before it is checked.
        idle()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        assertEquals(listOf("Dattatray Shinde"), received())
        assertEquals(listOf("Lata Gaikwad", "Ganesh Bhoir"), pending())
        assertEquals(listOf("Lata Gaikwad", "Ganesh Bhoir"), f.rows().map { it.first })
    }

    @Test
    fun aSurveyWhoseAnswersCannotBeReadEndsTheWait() {
        // The answers are not JSON. The wait dialog must still close, and no register request may
        // be made.
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111").apply { surveyData = "answers"; save() }
        tap(open().button())
        waitFor("the wait to end") { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertTrue(requests("benef_register").isEmpty())
    }

    @Test
    fun searchAndLocationFilterNarrowTheList() {
        saved("Dattatray Shinde", "101", "1", "11", "111", "1111")
        saved("Lata Gaikwad", "101", "1", "11", "112", "1121")
        saved("Sunita Gaikwad", "101", "1", "12", "121", "1211")
        saved("Ganesh Bhoir", "102", "2", "21", "211", "2111")
        val f = open()
        assertEquals(4, f.rows().size)

        val search = f.view(R.id.fragment_survey_list_edt_search) as EditText
        type(search, "gaikwad")
        // The search runs on the IME search action, not on typing; idle lets the list refresh. The
        // lowercase query still matches both Gaikwad names.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("Lata Gaikwad", "Sunita Gaikwad"), f.rows().map { it.first })
        assertEquals("2 Records found", f.label())
        // An empty query brings back all four surveys.
        type(search, "")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(4, f.rows().size)

        // Arguments are spinner positions; each selection is followed by idle so its listener runs
        // before the next spinner is set.
        fun filter(district: Int, taluka: Int, village: Int) {
            tap(f.view(R.id.fragment_survey_list_img_toolbar_filter))
            val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
            fun spinner(id: Int) = dialog.findViewById<Spinner>(id)!!
            spinner(R.id.dialog_filter_spinner_select_district).setSelection(district); idle()
            spinner(R.id.dialog_filter_spinner_select_tahsil).setSelection(taluka); idle()
            spinner(R.id.dialog_filter_spinner_select_village).setSelection(village); idle()
            tap(dialog.findViewById(R.id.dialog_filter_btn_apply)!!)
            // Applying shows this toast and closes the sheet; the list below shows the filtered
            // result.
            assertEquals("Apply success.", toast())
            assertFalse(dialog.isShowing)
        }
        filter(1, 1, 2)  // Pune, Mulshi, Lavale
        assertEquals(listOf("Lata Gaikwad"), f.rows().map { it.first })
        // Position 0 for taluka and village leaves those levels unfiltered, so all three district
        // 1 surveys show.
        filter(1, 0, 0)  // Pune, any taluka
        assertEquals(listOf("Dattatray Shinde", "Lata Gaikwad", "Sunita Gaikwad"), f.rows().map { it.first })
        filter(2, 0, 0)  // Nashik
        assertEquals(listOf("Ganesh Bhoir"), f.rows().map { it.first })
    }

    @Test
    fun newSurveyOpensTheSurveyOfTheSchemeLastOpened() {
        // The fragment currently shown in the dashboard's content frame.
        fun content() = dash.supportFragmentManager.findFragmentById(R.id.activity_main_dashboard_fl_frame_layout)
        tap(open().view(R.id.fragment_survey_list_txt_new_benf_survey))
        // With no scheme opened yet, the tap leaves the upload screen in place.
        assertTrue("no scheme opened yet: nothing opens", content() is UploadDataFragment)

        val schemes = dash.findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)
        // Lays out the scheme list so a view holder exists at position 0 to tap.
        schemes.measure(0, 0); schemes.layout(0, 0, 1000, 2000)
        tap(schemes.findViewHolderForAdapterPosition(0)!!.itemView)  // Pune Ring Road
        tap(open().view(R.id.fragment_survey_list_txt_new_benf_survey))
        val report = content()
        assertTrue(report is SurveyReportFragment)
        // The report screen receives the opened scheme's id 101 and user_type "new".
        assertEquals(listOf("101", "new"), listOf("scheme_id", "user_type").map { report!!.requireArguments().getString(it) })
        // The dashboard and the report fragment are handed to SurveyFlow before startSurvey runs.
        SurveyFlow().also { it.dash = dash; it.f = report as SurveyReportFragment }.startSurvey()  // its form is drawn
    }
}
