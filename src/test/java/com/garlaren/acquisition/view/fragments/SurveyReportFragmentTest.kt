/*
 * Tests the survey report screen end to end: SurveyFlow walks the way an officer reaches and fills
 * it (device state, login, dashboard, scheme, location cascade, dynamic form, photos, signatures,
 * save), and SurveyReportFragmentTest builds each case from those steps against TestHost's server
 * and the SugarRecord tables. SurveyFlow holds the dashboard controller, the activity and the
 * current fragment as shared state, so login() must run before openScheme(), and openScheme() or a
 * direct assignment of f must come before any view helper. HostGeocoder is a Robolectric shadow
 * answering Geocoder lookups from a list the test sets. Picked files, crops and signatures all
 * come back through the activity result path, and their paths are read from the crop-image
 * preference.
 */
package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.scheme_list_new.SurveyParam
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ZxingBarcodeScannerActivity
import com.garlaren.acquisition.utils.image_crop.ImageCropActivity
import com.garlaren.acquisition.view.activity.LoginActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.orm.SugarRecord
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration


/**
 * What the officer does on the survey screen, reached as on the device: login, dashboard, tap a scheme.
 * Shared by UploadServiceTest.
 */
class SurveyFlow {
    /**
     * A getter, read on each access, so it follows the application Robolectric holds for the
     * running test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Set by login() and openScheme(); reading them earlier throws
     * UninitializedPropertyAccessException, and tests that reach the screen another way assign
     * dash and f themselves.
     */
    lateinit var dash: MainDashboard
    lateinit var dashboard: ActivityController<MainDashboard>
    lateinit var f: SurveyReportFragment

    /**
     * Runs main-looper work due within the next 50 ms of virtual time; the helpers call it after
     * each click so posted UI work has run before the next step.
     */
    fun idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * Polls cond every 20 ms of real time, idling the looper between checks, and fails after 10 s;
     * the real sleep gives work on other threads time to finish and post back.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(); Thread.sleep(20)
        }
    }

    fun <T : View> v(id: Int): T = f.requireView().findViewById(id)
    fun tap(id: Int) = tap(v<View>(id))
    /**
     * Refuses to click a view that is not shown, so a test cannot pass by clicking a hidden
     * control.
     */
    fun tap(view: View) { assertTrue("not shown: $view", view.isShown); view.performClick(); idle() }
    /**
     * Selecting by position fires the spinner's listener once the looper idles.
     */
    fun select(id: Int, pos: Int) { v<Spinner>(id).setSelection(pos); idle() }
    /**
     * Lists the adapter's entries as strings, placeholder included.
     */
    fun items(id: Int) = v<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * A missing key reads as an empty string.
     */
    fun pref(key: String) = ACU.MySP.getSPString(app, key, "")
    fun gps(on: Boolean) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        // Both timestamps are current, and the accuracy of 8f is later stored as the string "8.0".
        latitude = lat; longitude = lng; accuracy = 8f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** The phone's state before the app runs: permissions granted, GPS on with a cached fix. */
    fun device() {
        // Location and phone-state permissions are granted up front so no permission prompt
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        gps(true)
        // This cached fix is the position a saved survey carries as "18.5236, 73.6181".
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(18.5236, 73.6181))
    }

    fun login(): MainDashboard {
        // The real login screen is driven with its own fields and button.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_edt_username).setText("rahul.patil@example.com")
        login.findViewById<EditText>(R.id.activity_login_edt_password).setText("Survey@123")
        login.findViewById<View>(R.id.activity_login_btn_login).performClick()
        var next: Intent? = null
        // nextStartedActivity hands out one intent per call, so the loop keeps the last one read
        // and stops when it targets MainDashboard.
        waitFor("dashboard") { next = shadowOf(login).nextStartedActivity; next?.component?.className == MainDashboard::class.java.name }
        // The dashboard is built from the very intent login started, so whatever extras it carries
        // reach it.
        dashboard = Robolectric.buildActivity(MainDashboard::class.java, next).setup()
        dash = dashboard.get()
        idle()
        return dash
    }

    /** Taps the first scheme (Pune Ring Road) on the dashboard. */
    fun openScheme(): SurveyReportFragment {
        val rv = dash.findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)
        // The list may not have laid out yet, leaving no view holder; measuring and laying it out
        // at 1000 by 2000 creates the first row so it can be clicked.
        if (rv.findViewHolderForAdapterPosition(0) == null) { rv.measure(0, 0); rv.layout(0, 0, 1000, 2000) }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // last() picks the most recently added survey fragment when the manager holds several.
        f = dash.supportFragmentManager.fragments.filterIsInstance<SurveyReportFragment>().last()
        return f
    }

    /**
     * Position 0 of each spinner is its placeholder, so the defaults pick the first real entry at
     * every level; each select idles so the next spinner is filled before it is set.
     */
    fun choose(district: Int = 1, taluka: Int = 1, village: Int = 1, pada: Int = 1) {
        select(R.id.fragment_survey_report_sp_select_district, district)
        select(R.id.fragment_survey_report_sp_select_tahsil, taluka)
        select(R.id.fragment_survey_report_sp_select_village, village)
        select(R.id.fragment_survey_report_sp_select_pada, pada)
    }

    /** Pune / Mulshi / Paud / Kumbharwadi (MSEDCL yes): the start button opens the form. */
    fun startSurvey() {
        choose()
        tap(R.id.fragment_survey_report_txt_start_survey)
        // The start tap only begins building the form, so the helper waits until a row titled
        // Owner name is bound.
        waitFor("form") { row("Owner name") != null }
    }

    /** The dynamic form's row with this title, once bound. */
    fun row(title: String): View? {
        val outer = v<RecyclerView>(R.id.fragment_survey_report_rv_param)
        for (i in 0 until outer.childCount) {
            val inner = outer.getChildAt(i).findViewById<RecyclerView>(R.id.list_item_survey_report_title_rv)
            for (j in 0 until inner.childCount) {
                val r = inner.getChildAt(j)
                if (r.findViewById<TextView>(R.id.list_item_service_parameter_txt_field).text == title) return r
            }
        }
        return null
    }

    /**
     * Index 0 throws if no row carries this prefix, which fails the test.
     */
    fun param(prefix: String) = SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where lable_prefix=?", prefix)[0]
    fun pada(id: String) = SugarRecord.findWithQuery(Pada::class.java, "select * from pada where pada_id=?", id)[0]
    fun saved() = SugarRecord.findWithQuery(SubmittedSurveyData::class.java, "select * from submitted_survey_data")

    /** A picture the camera or gallery gives: a file whose name ends as the code expects. */
    fun picture(name: String, color: Int = Color.DKGRAY): File {
        val file = File(app.getExternalFilesDir(null), name)
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Answers the system picker the file picker opened with this file; returns what it asked for. */
    fun answerPicker(file: File): Intent {
        // Takes the next activity the dashboard started for a result and returns RESULT_OK with a
        // file URI to it, as a system picker would.
        val req = shadowOf(dash).nextStartedActivityForResult
        shadowOf(dash).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        return req.intent
    }

    /** Runs the crop screen the survey opened, taps Done and hands its result back; returns the JPEG path. */
    fun crop(): String {
        // Checks that the pending request is the crop screen, runs that activity from the same
        // intent, and passes its own result code and intent back to the dashboard.
        val req = shadowOf(dash).nextStartedActivityForResult
        assertEquals(ImageCropActivity::class.java.name, req.intent.component!!.className)
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, req.intent).setup().get()
        crop.findViewById<View>(R.id.btn_done).performClick()
        // Done may finish the activity asynchronously, so the result is taken only once
        // isFinishing is true.
        waitFor("crop") { crop.isFinishing }
        shadowOf(dash).receiveResult(req.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
        // The cropped file's path is read from the crop-image preference.
        return pref(ACU.CROP_IMAGE_PATH)
    }

    /** Taps an image slot, picks a picture in the gallery and crops it. */
    fun photo(id: Int, name: String = "site.jpg"): String {
        // Picture, picker answer and crop happen in this order because each step waits on the
        // request the previous one started.
        tap(id)
        answerPicker(picture(name))
        return crop()
    }

    /** Taps a signature slot, signs on the sheet and saves; returns the JPEG path. */
    fun sign(id: Int): String {
        tap(id)
        // The sheet is idled before the stroke so its views are laid out; save writes the image
        // and stores its path in the same preference the crop uses.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        idle()
        stroke(sheet.findViewById<SignaturePad>(R.id.dialog_signature_signature_pad)!!)
        sheet.findViewById<Button>(R.id.dialog_signature_btn_save)!!.performClick()
        idle()
        return pref(ACU.CROP_IMAGE_PATH)
    }

    /**
     * Four events share one downTime, 20 ms apart, each 40 px right and 15 px down of the last:
     * down at (20,20), moves to (60,35) and (100,50), up at (140,65).
     */
    fun stroke(pad: View) {
        val t = SystemClock.uptimeMillis()
        for ((i, a) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, a, 20f + i * 40, 20f + i * 15, 0))
        idle()
    }

    /** The dynamic answers the scheme requires, typed and chosen in the form. */
    fun answerForm() {
        row("Owner name")!!.findViewById<EditText>(R.id.list_item_service_parameter_etd_field_val).setText("Lata Gaikwad")
        row("Gat number")!!.findViewById<EditText>(R.id.list_item_service_parameter_etd_field_val).setText("214")
        // Child 0 of the consent group is the first option, which the save test finds stored as
        // Yes.
        tap((row("Owner consent")!!.findViewById<RadioGroup>(R.id.list_item_service_parameter_rg_field_val)).getChildAt(0))
    }

    /** Everything the save button checks, filled as the officer does. */
    fun fillRequired() {
        // Fills each thing the save checks, in the order the validation test walks them; the
        // officer name is already filled in by the screen.
        photo(R.id.fragment_survey_report_iv_photo1)
        sign(R.id.fragment_survey_report_iv_officer_sign)
        v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        sign(R.id.fragment_survey_report_iv_benf_sign)
        tap(R.id.fragment_survey_report_rb_network_no)
        answerForm()
    }

    /** Save, then the "Yes" of the success dialog. */
    fun save() {
        tap(R.id.fragment_survey_report_txt_submit)
        // The success dialog's message is checked before its positive button is clicked.
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.survey_saved_successfully), shadowOf(done).message.toString())
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
}

/** The host's geocoder: Robolectric's answers nothing to a Geocoder the app makes itself, this one answers [addresses]. */
@Implements(Geocoder::class)
class HostGeocoder {
    /**
     * A shared static list; take(maxResults) returns at most as many addresses as the caller asks
     * for.
     */
    companion object { var addresses: List<Address> = emptyList() }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses.take(maxResults)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SurveyReportFragmentTest {
    /**
     * One flow per test instance, so its lateinit state never carries from one test to the next.
     */
    private val s = SurveyFlow()

    @Before
    fun setUp() {
        // Every test starts from a reset host and a device with permissions and a cached GPS fix.
        TestHost.setUp()
        s.device()
    }

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun headerShowsOfficerSchemeAndTheFixTheHostReports() {
        HostGeocoder.addresses = listOf(Address(java.util.Locale.ENGLISH).apply { setAddressLine(0, "Paud, Mulshi, Pune") })
        // GPS is turned off before login so the screen falls back to its default coordinates and
        // place text.
        s.gps(false)
        s.login(); s.openScheme()
        assertEquals("Rahul Patil", s.v<EditText>(R.id.fragment_survey_report_edt_officer_name).text.toString())
        assertEquals("Pune Ring Road", s.v<TextView>(R.id.fragment_survey_report_txt_scheme).text.toString())
        // GPS off: the defaults are shown until the officer turns it on
        assertEquals("19.7515, 73.8567", s.v<TextView>(R.id.fragment_survey_report_txt_lat_lng).text.toString())
        assertEquals("Maharashtra, India", s.v<TextView>(R.id.fragment_survey_report_txt_location).text.toString())

        s.gps(true)
        // Clearing the cached fix and broadcasting a provider change leaves the simulated fix that
        // follows as the only position the screen can show.
        shadowOf(s.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        s.app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        s.idle()
        shadowOf(s.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(s.location(18.5412, 73.7325))
        s.idle()
        assertEquals("18.5412, 73.7325", s.v<TextView>(R.id.fragment_survey_report_txt_lat_lng).text.toString())
        assertEquals("Paud, Mulshi, Pune", s.v<TextView>(R.id.fragment_survey_report_txt_location).text.toString())
        // The fix is also stored in preferences as strings, accuracy included as "8.0".
        assertEquals(listOf("18.5412", "73.7325", "8.0"), listOf(ACU.CURR_LAT, ACU.CURR_LONG, ACU.ACCURACY).map { s.pref(it) })
    }

    @Test
    fun liveLocationUpdatesStopWithTheScreenAndStartAgainWithIt() {
        val lm = shadowOf(s.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null) // no fix yet
        s.login(); s.openScheme()
        s.waitFor("live updates") { lm.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // Pausing and stopping the dashboard must drop every GPS request, and starting and
        // resuming must register one again.
        s.dashboard.pause().stop()
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        s.dashboard.start().resume(); s.idle()
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty())
    }

    @Test
    fun cascadeComesFromTheSyncedLocationsAndIsRemembered() {
        s.login(); s.openScheme()
        s.select(R.id.fragment_survey_report_sp_select_district, 1)
        // Each choice fills the next spinner with its placeholder first, then that level's entries
        // for the choice.
        assertEquals(listOf("Select Tahsil", "Mulshi", "Maval"), s.items(R.id.fragment_survey_report_sp_select_tahsil))
        s.select(R.id.fragment_survey_report_sp_select_tahsil, 1)
        assertEquals(listOf("Select Village", "Paud", "Lavale"), s.items(R.id.fragment_survey_report_sp_select_village))
        s.select(R.id.fragment_survey_report_sp_select_village, 1)
        assertEquals(listOf("Select Pada", "Kumbharwadi", "Dhangarwada"), s.items(R.id.fragment_survey_report_sp_select_pada))
        s.select(R.id.fragment_survey_report_sp_select_pada, 1)
        // The chosen pada's counts are 12 allocated, 5 pending and 7 completed; a saved survey
        // later brings pending to 4.
        assertEquals(listOf("12", "5", "7"), listOf(R.id.fragment_survey_report_txt_allocated, R.id.fragment_survey_report_txt_pending,
            R.id.fragment_survey_report_txt_completed).map { s.v<TextView>(it).text.toString() })
        // Kumbharwadi's synced answers: MSEDCL yes, scheme no
        assertTrue(s.v<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_yes).isChecked)
        assertTrue(s.v<RadioButton>(R.id.fragment_survey_report_rb_scheme_no).isChecked)
        assertEquals("Start Survey", s.v<TextView>(R.id.fragment_survey_report_txt_start_survey).text.toString())
        // The ids of all four choices are kept in preferences.
        assertEquals(listOf("1", "11", "111", "1111"), listOf(ACU.SELECTED_DISTRICT, ACU.SELECTED_TALUKA, ACU.SELECTED_VILLAGE, ACU.SELECTED_PADA).map { s.pref(it) })

        // back to the dashboard and in again: the last district, tahsil and village are chosen already
        s.tap(R.id.fragment_survey_report_img_toolbar_back)
        // Opening the scheme again finds district, tahsil and village restored, and the pada list
        // filled again for the remembered village.
        s.openScheme()
        assertEquals(listOf(1, 1, 1), listOf(R.id.fragment_survey_report_sp_select_district, R.id.fragment_survey_report_sp_select_tahsil,
            R.id.fragment_survey_report_sp_select_village).map { s.v<Spinner>(it).selectedItemPosition })
        assertEquals(listOf("Select Pada", "Kumbharwadi", "Dhangarwada"), s.items(R.id.fragment_survey_report_sp_select_pada))
    }

    @Test
    fun padaAnsweredNoNoIsSentYesStartsTheForm() {
        s.login(); s.openScheme()
        s.choose(pada = 2) // Dhangarwada: not answered yet
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        // Start with the first question unanswered is refused with the select_mscdcl toast.
        assertEquals(s.app.getString(R.string.select_mscdcl), s.toast())
        s.tap(R.id.fragment_survey_report_rb_mscdcl_no)
        // With a No to the first question alone the button still reads Start Survey; a No to the
        // second as well turns it into Submit.
        assertEquals(s.app.getString(R.string.start_survey), s.v<TextView>(R.id.fragment_survey_report_txt_start_survey).text.toString())
        s.tap(R.id.fragment_survey_report_rb_scheme_no)
        assertEquals("Submit", s.v<TextView>(R.id.fragment_survey_report_txt_start_survey).text.toString())
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        // Both answers are stored as N on the pada row before upload; isUpload becomes "1" once
        // the server has taken them.
        assertEquals(listOf("N", "N"), s.pada("1112").let { listOf(it.isMsedcl, it.isScheme) })
        s.waitFor("pada status sent") { TestHost.server.padaUpdates().any { it["pada_id"] == "1112" } }
        assertEquals(mapOf("scheme_id" to "101", "pada_id" to "1112", "is_msedcl" to "N", "is_scheme" to "N"), TestHost.server.padaUpdates().single())
        s.waitFor("marked uploaded") { s.pada("1112").isUpload == "1" }
        // After sending, the pada spinner returns to its placeholder.
        assertEquals(0, s.v<Spinner>(R.id.fragment_survey_report_sp_select_pada).selectedItemPosition)

        // a "Yes" opens the dynamic form of the scheme's parameters
        s.select(R.id.fragment_survey_report_sp_select_pada, 1)
        s.tap(R.id.fragment_survey_report_txt_start_survey)
        s.waitFor("form") { s.row("Owner consent") != null }
        // Starting the form hides the selection block and shows the save button.
        assertEquals(View.GONE, s.v<View>(R.id.fragment_survey_ll_selection).visibility)
        assertTrue(s.v<View>(R.id.fragment_survey_report_txt_submit).isShown)
        val titles = s.v<RecyclerView>(R.id.fragment_survey_report_rv_param).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.list_item_survey_report_title).text.toString() } }
        assertEquals(listOf("Location", "Land owner", "Documents"), titles)
        // The Yes path starts the form without sending another pada update.
        assertEquals(1, TestHost.server.padaUpdates().size)
    }

    @Test
    fun dynamicFormAnswersAreWrittenToTheTables() {
        s.login(); s.openScheme(); s.startSurvey()
        // location rows follow the choice made above; the state is fixed
        assertEquals(listOf("1", "11", "111", "1111", "Maharashtra"), listOf("district_id_2", "taluka_2", "village_2", "pada_id", "state").map { s.param(it).labelValue })
        // The State row is filled and disabled.
        assertFalse(s.row("State")!!.findViewById<EditText>(R.id.list_item_service_parameter_etd_field_val).isEnabled)

        s.row("Owner name")!!.findViewById<EditText>(R.id.list_item_service_parameter_etd_field_val).setText("Lata Gaikwad")
        s.row("Owner address")!!.findViewById<EditText>(R.id.list_item_service_parameter_medt_field_val).setText("Gat 88,\nLavale")
        s.tap(s.row("Owner consent")!!.findViewById<RadioGroup>(R.id.list_item_service_parameter_rg_field_val).getChildAt(1))
        val land = s.row("Land type")!!.findViewById<Spinner>(R.id.list_item_service_parameter_sp_field_val)
        assertEquals(listOf("Irrigated", "Dry", "Forest"), (0 until land.adapter.count).map { land.adapter.getItem(it).toString() })
        land.setSelection(1); s.idle()
        // Checking verified stores Y in isVerifiedField, and the comment saves as typed.
        s.tap(s.row("Gat number")!!.findViewById<CheckBox>(R.id.list_item_service_parameter_chk_verified))
        s.row("Gat number")!!.findViewById<EditText>(R.id.list_item_service_parameter_edt_verified_comment).setText("seen on site")
        // Answers reach param_datum as they change, without any save: the second radio stores No
        // and spinner position 1 stores Dry.
        assertEquals(listOf("Lata Gaikwad", "Gat 88,\nLavale", "No", "Dry"), listOf("owner_name", "owner_address", "consent", "land_type").map { s.param(it).labelValue })
        assertEquals(listOf("Y", "seen on site"), s.param("gat_no").let { listOf(it.isVerifiedField, it.comment) })
    }

    @Test
    fun aRecycledRowHolderShowsAndStoresOnlyTheRowItIsBoundTo() {
        s.login(); s.openScheme(); s.startSurvey()
        // The site photo row is given a value naming a file that is not there, which makes its
        // holder show the not-found prompt.
        SugarRecord.executeQuery("update param_datum set label_value='scan.bmp' where lable_prefix='site_photo'")
        val rows = listOf("gat_no", "state", "owner_name", "consent", "site_photo").map { s.param(it) }.toMutableList()
        // A separate adapter over five chosen rows, driven by hand through one holder, so every
        // bind reuses the same views.
        val adapter = SurveyReportListAdapter(s.f, s.dash, rows)
        val h = adapter.onCreateViewHolder(FrameLayout(s.dash), 0)
        fun bind(i: Int) { adapter.onBindViewHolder(h, i); s.idle() }
        // Gat number: typed, verified and commented in this holder
        bind(0)
        h.edtField.setText("214"); h.chkVerified.performClick(); h.edtVerified.setText("seen")
        assertEquals(listOf("214", "Y", "seen"), s.param("gat_no").let { listOf(it.labelValue, it.isVerifiedField, it.comment) })
        // the same holder for State, then Owner name: neither Gat number's answer nor its number-only, 6-character field carries over
        bind(1)
        assertEquals("Maharashtra", h.edtField.text.toString())
        assertEquals(listOf(false, ""), listOf(h.chkVerified.isChecked, h.edtVerified.text.toString()))
        bind(2)
        // Binding a text row enables the field again and resets the input type to plain text,
        // undoing what the earlier row set.
        assertTrue(h.edtField.isEnabled)
        assertEquals(InputType.TYPE_CLASS_TEXT, h.edtField.inputType)
        h.edtField.setText("Lata Gaikwad"); h.edtVerified.setText("owner met")
        // Typing into the rebound holder updates only the row now bound; the first row's values in
        // the table stay as they were.
        assertEquals(listOf("214", "Y", "seen"), s.param("gat_no").let { listOf(it.labelValue, it.isVerifiedField, it.comment) })
        assertEquals(listOf("Lata Gaikwad", "owner met"), s.param("owner_name").let { listOf(it.labelValue, it.comment) })
        // Owner consent bound twice shows its two options once; an image row's not-found prompt goes with it
        bind(3); bind(3)
        assertEquals(listOf("Yes", "No"), (0 until h.rgField.childCount).map { (h.rgField.getChildAt(it) as RadioButton).text.toString() })
        bind(4)
        assertEquals(View.VISIBLE, h.tvNotFound.visibility)
        bind(2)
        // Rebinding a row that is not an image hides the not-found prompt again.
        assertEquals(View.GONE, h.tvNotFound.visibility)

        // a section row reused for a section with no parameters shows none of the earlier section's
        val sections = listOf("2", "99").map { id -> SurveyParam().apply { schemeId = "101"; sbPkId = id } }
        // Section 2 has six parameters and section 99 none, so rebinding the same holder to the
        // second leaves its inner list with no adapter.
        val titles = SurveyReportTitleListAdapter(s.f, s.dash, sections, "", "1", "11")
        val t = titles.onCreateViewHolder(FrameLayout(s.dash), 0)
        titles.onBindViewHolder(t, 0)
        assertEquals(6, t.rvFields.adapter!!.itemCount)
        titles.onBindViewHolder(t, 1)
        assertNull(t.rvFields.adapter)
    }

    @Test
    fun answersThatCannotBeReadReachTheScreenAsASubmitError() {
        var error: ErrorModel? = null
        // The view records only the submit error; the other callbacks are left empty.
        val presenter = SurveyReportPresenterImpl(object : ISurveyReportView {
            override fun onSubmitWorkSuccess(tagId: Int, mSubmitWorkModel: SubmitWorkModel) {}
            override fun onSubmitWorkError(tagId: Int, mErrorModel: ErrorModel) { error = mErrorModel }
            override fun onUpdatePadaSuccess(tagId: Int, mUpdatePadaModel: UpdatePadaModel) {}
            override fun onUpdatePadaError(tagId: Int, mErrorModel: ErrorModel) {}
        })
        // every field null: no answers JSON to read
        presenter.javaClass.methods.single { it.name == "submitWork" }.let { it.invoke(presenter, *arrayOfNulls<Any>(it.parameterCount)) }
        assertEquals("error", error!!.result!!.status)
    }

    @Test
    fun documentParameterIsPickedWithinTheSizeLimitAndStored() {
        s.login(); s.openScheme(); s.startSurvey()
        // The land type is set first so the test can check afterwards that picking a document
        // redraws the form without losing it.
        s.row("Land type")!!.findViewById<Spinner>(R.id.list_item_service_parameter_sp_field_val).setSelection(2); s.idle()
        // The chooser's second item opens the system document picker with ACTION_OPEN_DOCUMENT,
        // which is answered with the given file.
        fun pickDocument(file: File) {
            s.tap(s.row("7/12 extract")!!.findViewById<View>(R.id.list_item_service_parameter_iv_field_val))
            val chooser = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(listOf("Take Photo", "Choose from Gallery"), shadowOf(chooser).items.map { it.toString() })
            shadowOf(chooser).clickOnItem(1); s.idle()
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, s.answerPicker(file).action)
        }
        val dir = s.app.getExternalFilesDir(null)!!
        // A 5,200,000-byte file is refused with the size-limit toast, while the 4,900,000-byte one
        // below is accepted.
        pickDocument(File(dir, "big.pdf").apply { writeBytes(ByteArray(5_200_000)) })
        assertEquals(s.app.getString(R.string.err_max_limit), s.toast())
        // A file of another type is refused with its own toast, and the parameter value stays
        // empty.
        pickDocument(File(dir, "notes.txt").apply { writeText("x") })
        assertEquals(s.app.getString(R.string.invalid_file_format), s.toast())
        assertEquals("", s.param("satbara_doc").labelValue)
        val pdf = File(dir, "satbara.pdf").apply { writeBytes(ByteArray(4_900_000)) }
        pickDocument(pdf)
        // The document's path becomes the value, with isDisc set to N.
        assertEquals(listOf(pdf.path, "N"), s.param("satbara_doc").let { listOf(it.labelValue, it.isDisc) })
        assertEquals("the list answer survives the redraw", "Forest", s.param("land_type").labelValue)

        // an image parameter: photo taken, cropped, stored as the parameter's value
        s.tap(s.row("Site photo")!!.findViewById<View>(R.id.list_item_service_parameter_iv_field_val))
        // The first chooser item leads to a GET_CONTENT request, answered with a picture that then
        // goes through the crop before its path is stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); s.idle()
        assertEquals(Intent.ACTION_GET_CONTENT, s.answerPicker(s.picture("plot.jpg")).action)
        val path = s.crop()
        assertEquals(path, s.param("site_photo").labelValue)
    }

    @Test
    fun photosAreCroppedShownAndKept() {
        s.login(); s.openScheme(); s.startSurvey()
        val slots = listOf(R.id.fragment_survey_report_iv_photo1, R.id.fragment_survey_report_iv_photo2, R.id.fragment_survey_report_iv_photo3,
            R.id.fragment_survey_report_iv_photo4, R.id.fragment_survey_report_iv_photo5, R.id.fragment_survey_report_iv_photo6)
        val paths = slots.map { id ->
            val before = s.v<ImageView>(id).drawable
            val path = s.photo(id)
            // Each crop is written under an RMS_Survey folder as a numeric name ending .JPEG, and
            // the file exists.
            assertTrue(path, Regex(".*/RMS_Survey/\\d+\\.JPEG").matches(path) && File(path).isFile)
            // Decoding only the bounds is enough to read the MIME type without loading the pixels.
            assertEquals("image/jpeg", BitmapFactory.Options().also { o -> o.inJustDecodeBounds = true; BitmapFactory.decodeFile(path, o) }.outMimeType)
            // The thumbnail is set asynchronously, so the test waits until the ImageView holds a
            // different drawable object.
            s.waitFor("thumbnail") { s.v<ImageView>(id).drawable !== before }
            path
        }
        // Six distinct paths: no crop overwrote another.
        assertEquals(6, paths.toSet().size)
        // a picked file of another kind is refused before the crop
        s.tap(R.id.fragment_survey_report_iv_photo1)
        s.answerPicker(File(s.app.getExternalFilesDir(null), "clip.gif").apply { writeText("GIF89a") })
        assertEquals("Invalid file format!", s.toast())
        // Drains every pending request started for a result and checks that none of them is the
        // crop screen.
        assertTrue(generateSequence { shadowOf(s.dash).nextStartedActivityForResult }.none { it.intent.component?.className == ImageCropActivity::class.java.name })

        // the paths are kept: they go into the saved survey
        s.sign(R.id.fragment_survey_report_iv_officer_sign)
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        s.sign(R.id.fragment_survey_report_iv_benf_sign)
        s.tap(R.id.fragment_survey_report_rb_network_no)
        s.answerForm(); s.save()
        // The six paths are saved in slot order.
        assertEquals(paths, s.saved().single().let { listOf(it.photo1, it.photo2, it.photo3, it.photo4, it.photo5, it.photo6) })
    }

    @Test
    fun beneficiaryGivesAThumbScanOrAPhoto() {
        s.login(); s.openScheme(); s.startSurvey()
        s.photo(R.id.fragment_survey_report_iv_photo1)
        s.sign(R.id.fragment_survey_report_iv_officer_sign)
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        s.tap(R.id.fragment_survey_report_rb_network_no)
        s.answerForm()
        // scan mode (the default): the thumb impression is taken on the signature sheet
        assertTrue(s.v<View>(R.id.fragment_survey_report_iv_benf_sign).isShown)
        val scan = s.sign(R.id.fragment_survey_report_iv_benf_sign)
        assertTrue(File(scan).isFile)
        // photo mode drops the scan: saving now asks for the beneficiary's photo
        s.tap(R.id.fragment_survey_report_rb_capture)
        assertFalse(s.v<View>(R.id.fragment_survey_report_iv_benf_sign).isShown)
        s.tap(R.id.fragment_survey_report_txt_submit)
        assertEquals(s.app.getString(R.string.err_msg_benf_photo_empty), s.toast())
        val before = s.v<ImageView>(R.id.fragment_survey_report_img_thumb_photo).drawable
        val photo = s.photo(R.id.fragment_survey_report_img_thumb_photo, "thumb.jpg")
        s.waitFor("thumb photo shown") { s.v<ImageView>(R.id.fragment_survey_report_img_thumb_photo).drawable !== before }
        s.save()
        // In photo mode the beneficiary's photo path is saved in benefSign, the column the scan
        // uses otherwise.
        assertEquals(photo, s.saved().single().benefSign)
    }

    @Test
    fun signatureSheetSavesAJpegAndShowsIt() {
        s.login(); s.openScheme(); s.startSurvey()
        s.tap(R.id.fragment_survey_report_iv_se_sign)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        s.idle()
        val save = sheet.findViewById<Button>(R.id.dialog_signature_btn_save)!!
        val clear = sheet.findViewById<Button>(R.id.dialog_signature_btn_clear)!!
        val pad = sheet.findViewById<SignaturePad>(R.id.dialog_signature_signature_pad)!!
        // Save and clear start disabled and turn on after a stroke; clear empties the pad and
        // disables save again.
        assertFalse(save.isEnabled || clear.isEnabled)
        s.stroke(pad)
        assertTrue(save.isEnabled && clear.isEnabled)
        clear.performClick(); s.idle()
        assertTrue(pad.isEmpty)
        assertFalse(save.isEnabled)
        s.stroke(pad)
        val before = s.v<ImageView>(R.id.fragment_survey_report_iv_se_sign).drawable
        save.performClick(); s.idle()
        assertFalse(sheet.isShowing)
        // The saved signature's path is read from the crop-image preference, as for photos.
        val path = s.pref(ACU.CROP_IMAGE_PATH)
        assertTrue(path, path.endsWith(".JPEG"))
        assertEquals("image/jpeg", BitmapFactory.Options().also { o -> o.inJustDecodeBounds = true; BitmapFactory.decodeFile(path, o) }.outMimeType)
        s.waitFor("signature shown") { s.v<ImageView>(R.id.fragment_survey_report_iv_se_sign).drawable !== before }

        // the officer's signature is the one saved with the survey
        s.photo(R.id.fragment_survey_report_iv_photo1)
        val officer = s.sign(R.id.fragment_survey_report_iv_officer_sign)
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        s.sign(R.id.fragment_survey_report_iv_benf_sign)
        s.tap(R.id.fragment_survey_report_rb_network_no)
        s.answerForm(); s.save()
        // The site engineer's signature, made first, is saved beside the officer's, although later
        // signatures rewrote the preference after it.
        assertEquals(listOf(officer, path), s.saved().single().let { listOf(it.officerSign, it.seSign) })
    }

    @Test
    fun networkDialogListsTheOperatorsThePhoneSees() {
        val tm = s.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Two LTE cells are reported; the dialog pre-checks, of its four operators, the first and
        // the third, which it derives from those cells.
        shadowOf(tm).setAllCellInfo(listOf("90", "864").map { mnc ->
            CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("404").setMnc(mnc).build()).build()
        })
        s.login(); s.openScheme(); s.startSurvey()
        s.tap(R.id.fragment_survey_report_rb_network_yes)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val list = dialog.listView
        assertEquals(listOf("Airtel", "VI", "Jio", "BSNL"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        assertEquals(listOf(true, false, true, false), (0 until 4).map { list.isItemChecked(it) })
        // the officer adds BSNL and drops Jio
        for (i in listOf(3, 2)) list.performItemClick(list.getChildAt(i), i, i.toLong())
        // The positive button keeps the checked operators.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); s.idle()

        s.photo(R.id.fragment_survey_report_iv_photo1)
        s.sign(R.id.fragment_survey_report_iv_officer_sign)
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        s.sign(R.id.fragment_survey_report_iv_benf_sign)
        s.answerForm(); s.save()
        // Network availability is saved as Y, with the checked operators joined by a comma in list
        // order.
        assertEquals(listOf("Y", "Airtel,BSNL"), s.saved().single().let { listOf(it.isNetworkAvail, it.networkSims) })
    }

    @Test
    fun qrScanResultGivesAVerdictStoredForTheSelectedParameter() {
        s.login(); s.openScheme(); s.startSurvey()
        // nothing in the app opens the scanner, fills verification_data or writes the selection prefs:
        // the test stands in for them and hands the survey screen what the scanner returns
        val row = ParamDatum_().apply { paramId = "7"; schemeId = "1"; siteId = "S-1"; isSelected = "0" }
        row.save()
        mapOf(ACU.SELECTED_QRCODE to "PRR-0001", ACU.SELECTED_PARAM_ID to "7", ACU.SELECTED_SCHEME_ID to "1", ACU.SITE_ID to "S-1")
            .forEach { (key, value) -> ACU.MySP.setSPString(s.app, key, value) }
        fun stored() = SugarRecord.findById(ParamDatum_::class.java, row.id).let { listOf(it.isSelected, it.comment) }
        // Runs the scanner activity, hands it a decoded QR result, checks that it finishes with
        // the text in its status extra, and passes that result to the fragment as request code
        // 101.
        fun scan(text: String) {
            val scanner = Robolectric.buildActivity(ZxingBarcodeScannerActivity::class.java).setup().get()
            scanner.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
            assertTrue(scanner.isFinishing)
            val data = shadowOf(scanner).resultIntent
            assertEquals(text, data.getStringExtra("status"))
            s.f.onActivityResult(101, shadowOf(scanner).resultCode, data); s.idle()
        }
        scan("PRR-0001")
        assertEquals(s.app.getString(R.string.qr_matched), s.toast())
        // A matching code sets isSelected to "1" with the comment Checked; a different code puts
        // it back to "0" with an empty comment.
        assertEquals(listOf("1", "Checked"), stored())
        scan("PRR-0002")
        assertEquals(s.app.getString(R.string.qr_unmatched), s.toast())
        assertEquals(listOf("0", ""), stored())
        // The toast of this match is cleared so the cancel can be shown to raise none; the cancel
        // still leaves the row unselected with an empty comment.
        scan("PRR-0001"); ShadowToast.reset()
        s.f.onActivityResult(101, Activity.RESULT_CANCELED, null); s.idle()
        assertNull(s.toast())
        assertEquals(listOf("0", ""), stored())
        // The form stays on screen through all the scan results.
        assertTrue(s.row("Owner name")!!.isShown)
    }

    @Test
    fun saveValidatesInOrderStoresAndClearsTheForm() {
        s.login(); s.openScheme(); s.startSurvey()
        // Taps save and expects the given toast, so each call checks the next validation in turn.
        fun saveSays(msg: String) { s.tap(R.id.fragment_survey_report_txt_submit); assertEquals(msg, s.toast()) }
        // With nothing filled, the photos check fails first.
        saveSays(s.app.getString(R.string.survey_report_err_msg_upload_photos_error))
        val photo = s.photo(R.id.fragment_survey_report_iv_photo3)
        // The officer name comes filled in, so it is cleared to reach its check.
        s.v<EditText>(R.id.fragment_survey_report_edt_officer_name).setText("")
        saveSays(s.app.getString(R.string.survey_report_err_msg_empty_officer_name))
        s.v<EditText>(R.id.fragment_survey_report_edt_officer_name).setText("R. Patil")
        saveSays(s.app.getString(R.string.err_msg_officer_photo_empty))
        val officer = s.sign(R.id.fragment_survey_report_iv_officer_sign)
        saveSays(s.app.getString(R.string.survey_report_err_msg_empty_benf_name))
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Dattatray Shinde")
        saveSays(s.app.getString(R.string.err_msg_benf_photo_empty))
        val benf = s.sign(R.id.fragment_survey_report_iv_benf_sign)
        saveSays(s.app.getString(R.string.err_msg_select_network))
        s.tap(R.id.fragment_survey_report_rb_network_no)
        // Dynamic rows are checked last, by title followed by the not_filled text.
        saveSays("Owner name " + s.app.getString(R.string.not_filled))
        // No refused save may write a row.
        assertTrue(s.saved().isEmpty())

        s.answerForm()
        s.save()
        val row = s.saved().single()
        // The site's position is the cached fix set in device().
        assertEquals(listOf("101", "R. Patil", officer, "Dattatray Shinde", benf, photo, "N", "18.5236, 73.6181"),
            listOf(row.schemeId, row.officerName, row.officerSign, row.benefName, row.benefSign, row.photo3, row.isNetworkAvail, row.siteLatLong))
        val answers = JSONObject(row.surveyData!!)
        // Each answer is stored as its value followed by __0__, or, for the empty document, an
        // empty value with __1__.
        assertEquals(listOf("Lata Gaikwad__0__", "214__0__", "Yes__0__", "1111__0__", "__1__"),
            listOf("owner_name", "gat_no", "consent", "pada_id", "satbara_doc").map { answers.getString(it) })
        // the form is cleared and the pada has one survey less to do
        assertEquals(View.VISIBLE, s.v<View>(R.id.fragment_survey_ll_selection).visibility)
        assertEquals(View.GONE, s.v<View>(R.id.fragment_survey_ll_survey).visibility)
        // After save every param_datum value is cleared and the pada's pending count drops from 5
        // to 4, in the table and on screen.
        assertEquals(0, SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where label_value<>''").size)
        assertEquals("4", s.pada("1111").pendingCount)
        s.select(R.id.fragment_survey_report_sp_select_pada, 1)
        assertEquals("4", s.v<TextView>(R.id.fragment_survey_report_txt_pending).text.toString())
    }

    @Test
    fun inspectionFromTheSiteListTakesTheUploadCopyStoresAndSendsIt() {
        // Submissions the server held before this test are counted so that only the new one is
        // checked.
        val seeded = TestHost.server.submissions().size
        val (dash, list) = VerificationHost.siteList(R.id.fragment_lineman_work_survey_cv_jis_allocated_work)
        VerificationHost.row(list.requireView().findViewById(R.id.fragment_survey_list_rv), 0).findViewById<View>(R.id.list_item_benf_survey_list_btn_survey).performClick(); s.idle()
        // The screen is opened from the site list rather than the dashboard, so dash and f are set
        // by hand before the flow goes on.
        s.dash = dash; s.f = VerificationHost.top(dash); s.startSurvey()
        s.photo(R.id.fragment_survey_report_iv_photo1)
        s.sign(R.id.fragment_survey_report_iv_officer_sign)
        s.v<EditText>(R.id.fragment_survey_report_edt_benf_name).setText("Lata Gaikwad")
        s.sign(R.id.fragment_survey_report_iv_benf_sign)
        s.answerForm()
        s.tap(R.id.fragment_survey_report_txt_submit)
        // An inspection also needs the document copy; without it save stops with this toast.
        assertEquals("Please upload the document copy", s.toast())
        val copy = s.photo(R.id.fragment_survey_report_iv_upload_copy, "copy.jpg")
        s.save()
        assertEquals(listOf(copy, "inspection"), s.saved().single().let { listOf(it.uploadCopy, it.reportType) })
        // The saved survey is uploaded straight away; isUpload turns "1" once the server has taken
        // it.
        s.waitFor("uploaded") { s.saved().single().isUpload == "1" }
        // The copy is sent as a non-empty file part named upload_copy.
        assertTrue(TestHost.server.submissions().drop(seeded).single().files.single { it.name == "upload_copy" }.size > 0)
    }

    @Test
    fun savedSurveyIsUploadedAtOnceWithItsFiles() {
        val seeded = TestHost.server.submissions().size
        s.login(); s.openScheme(); s.startSurvey()
        s.fillRequired()
        s.save()
        s.waitFor("uploaded") { s.saved().single().isUpload == "1" }
        val sent = TestHost.server.submissions().drop(seeded).single()
        // The survey goes to the benef_register endpoint with the form fields and the dynamic
        // answers as plain fields.
        assertEquals("benef_register", sent.endpoint)
        assertEquals(listOf("101", "Rahul Patil", "Dattatray Shinde", "N", "Lata Gaikwad", "214", "Yes", "1111"),
            listOf("scheme_id", "officer_name", "benef_name", "is_network_avail", "owner_name", "gat_no", "consent", "pada_id").map { sent.fields[it] })
        // Exactly three files go with it, photo 1 and the two signatures, and none is empty.
        assertEquals(setOf("photo_1", "officer_sign", "benef_sign"), sent.files.map { it.name }.toSet())
        assertTrue(sent.files.all { it.size > 0 })
    }
}
