/*
 * Shows one scheme's site_info rows as a searchable list or as map markers joined by a line, and
 * opens SurveyReportFragment for a chosen site. The arguments read in onCreate fix scheme_id and
 * work_type, which together with selectedTab pick the query in setSurveyListAdapter, which fills
 * siteInfoData for list positions, and in drawMarker, which fills siteInfoDataMap for marker tags.
 * initializeUI must run first in onCreateView, because the later location setup dereferences the
 * client, callback and context it sets. Location fixes are written through ACU.MySP and trigger
 * drawMarker. The shared handlerRefresh takes message 0 to reload the list and message 1 to send a
 * schedule date.
 */
package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.adapter.SubjectPagerAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListPresenter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.interfaces.survey_list.SurveyListPresenterImpl
import com.garlaren.acquisition.model.Place
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.notification_list.Datum
import com.garlaren.acquisition.model.notification_list.NotificationListModel
import com.garlaren.acquisition.model.schedule_date.ScheduleDateModel
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.LTU.LE
import com.garlaren.acquisition.utils.SortPlaces
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard
import com.orm.SugarRecord
import kotlinx.android.synthetic.main.fragment_survey_list.view.*
import java.text.ParseException
import java.util.ArrayList
import java.util.Collections

/**
 * One instance acts as the click listener for its own views, the map and marker callback, the
 * Google API connection listener, the adapter's row callback and the presenter's view, so every
 * callback below reads and writes the same fields. List callbacks index siteInfoData and marker
 * callbacks index siteInfoDataMap. The two can hold different rows for the same tab, because only
 * the list query applies the search, village and vendor filters.
 */
class SurveyListFragment : Fragment(), View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {

    /**
     * Row index into siteInfoData, saved when a row's date control is tapped. Handler message 1
     * and onDateSelectedSuccess read it later to find the siteId. It names the intended site only
     * while siteInfoData still holds the list that was shown at the tap; a reload in between can
     * put a different row at the same index.
     */
    private var global_position: Int? = 0

    companion object {
        /**
         * Shared by every instance through the companion object. Each GetHandler call replaces it,
         * so messages reach whichever instance created its view last. Posting to it before any
         * instance has run onCreateView throws, because reading a lateinit property before it is
         * assigned raises UninitializedPropertyAccessException.
         */
        lateinit var handlerRefresh: Handler
    }

    /**
     * Bound as the first parameter of every site_info query and of the schedule date update, and
     * put into the bundles for new reports. It stays empty until onCreate finds arguments; there,
     * a missing key gives "0".
     */
    var scheme_id: String = ""

    /**
     * Copies the scheme values out of the arguments before onCreateView runs, so initializeUI and
     * the first query already see them. Absent keys take the defaults shown, and with no arguments
     * at all the fields keep their initial values. work_type must hold a numeric string, because
     * setSurveyListAdapter, onClick, drawMarker and the handler all call toInt() on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val b = this.arguments
            if (b != null) {
                scheme_id = b.getString("scheme_id", "0")
                scheme_name = b.getString("scheme_name", "")
                scheme_type = b.getString("scheme_type", "")
                work_type = b.getString("work_type", "0")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the date picker for one row, passing the row's allocatedDate and the txt_date and
     * txt_time views. Whatever ends up in those two views is what handler message 1 sends and what
     * onDateSelectedSuccess stores. The position is kept in global_position for those later steps.
     */
    override fun onClickView(position: Int) {
        DTU.showDatePickerDialogWithListener(context!!, 1, mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_date)!!,siteInfoData?.get(position)?.allocatedDate,mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_time)!!)
        global_position = position

    }

    /**
     * Opens SurveyReportFragment for a list row in update mode, with the row's own scheme,
     * district, taluka and site ids. The two branches differ only in report_type. A row whose
     * jsrInspStatus is exactly "1" opens as "inspection"; anything else, null included, opens as
     * "survey". The progress indicator shown first is closed in onStop.
     */
    override fun onSurveyClick(position: Int) {
        Utils.showProgress(mContext)
        if (siteInfoData!!.get(position).jsrInspStatus == "1") {
            val b: Bundle = Bundle()
            val fra: SurveyReportFragment = SurveyReportFragment()
            b.putString("scheme_id", siteInfoData!!.get(position).schemeId)
            b.putString("dist_id", siteInfoData!!.get(position).districtId)
            b.putString("taluka_id", siteInfoData!!.get(position).talukaId)
            b.putString("site_id", siteInfoData!!.get(position).siteId)
            b.putString("benf_name", siteInfoData!!.get(position).benfName)
            b.putString("address", siteInfoData!!.get(position).address)
            b.putString("mobile", siteInfoData!!.get(position).mobile)
            b.putString("se_name", siteInfoData!!.get(position).siteEngineerName)
            b.putString("cast", "")
            b.putString("user_type", "update")
            b.putString("report_type", "inspection")
            fra.arguments = b

            (mContext as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.activity_main_dashboard_fl_frame_layout, fra).addToBackStack(null).commit()
            LTU.LE("SurveyReportFragment", "start ")

        } else {
            val b: Bundle = Bundle()
            val fra: SurveyReportFragment = SurveyReportFragment()
            b.putString("scheme_id", siteInfoData!!.get(position).schemeId)
            b.putString("dist_id", siteInfoData!!.get(position).districtId)
            b.putString("taluka_id", siteInfoData!!.get(position).talukaId)
            b.putString("site_id", siteInfoData!!.get(position).siteId)
            b.putString("benf_name", siteInfoData!!.get(position).benfName)
            b.putString("address", siteInfoData!!.get(position).address)
            b.putString("mobile", siteInfoData!!.get(position).mobile)
            b.putString("se_name", siteInfoData!!.get(position).siteEngineerName)
            b.putString("cast", "")
            b.putString("user_type", "update")
            b.putString("report_type", "survey")
            fra.arguments = b

            (mContext as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.activity_main_dashboard_fl_frame_layout, fra).addToBackStack(null).commit()
            LTU.LE("SurveyReportFragment", "start ")
        }

    }

    /**
     * createLocationRequest first removes the callback's updates and then asks again, so running
     * it here after onCreateView has already run it does not register the callback twice.
     * mLocationRequest is null only before that first call, so a fresh start makes two request
     * rounds, and the second replaces the first.
     */
    override fun onStart() {
        super.onStart()
        // Location updates that onStop removed are asked for again.
        if (mLocationRequest != null) createLocationRequest()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the Utils.showProgress call in onSurveyClick, so a progress indicator still
        // showing is closed when the fragment stops.
        Utils.stopProgress(mContext)
        // Any failure here is swallowed, for example a null client or callback, or a detached
        // activity hitting !!. The location updates are removed in a try of their own, so a client
        // that onPause already stopped does not keep them registered.
        try {
            mGoogleApiClient!!.stopAutoManage(this.activity!!)
            mGoogleApiClient!!.disconnect()
        } catch (e: Exception) {

        }
        try {
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        } catch (e: Exception) {

        }
    }

    /**
     * Disconnects the client each time the fragment pauses. stopAutoManage must be given the
     * activity that was passed to enableAutoManage, and any exception is swallowed, including one
     * from the repeated stop in onStop. Within this class the client connects again only in
     * getMyLocation, when it finds the client disconnected, or through a new buildGoogleApiClient
     * when the view is recreated.
     */
    override fun onPause() {
        super.onPause()
        try {
            mGoogleApiClient!!.stopAutoManage(this.activity!!)
            mGoogleApiClient!!.disconnect()
        } catch (e: Exception) {

        }
    }

    private lateinit var mTabAdapter: SubjectPagerAdapter
    private var scheme_name: String = ""
    private var scheme_type: String = ""
    private var work_type: String = ""
    /**
     * Vendor filter, joined into the list queries as "%" + vendor_name + "%". The empty default
     * gives "%%", which matches any non-null ven_name, so nothing is filtered until a vendor other
     * than the placeholder is picked in the filter sheet. The map queries ignore it.
     */
    private var vendor_name: String = ""
    /**
     * Replaced only when the filter sheet opens, with the stored ACU.DIST_ID. The new-survey link
     * sends its current value as dist_id, so before the sheet has ever been opened that link sends
     * "0".
     */
    private var district_id: String = "0"
    /**
     * Set to the first taluka found for district_id. The village spinner lists only that taluka's
     * villages.
     */
    private var taluka_id: String = "0"
    /**
     * "0" means no village filter: each list query checks it before choosing the variant with
     * village_id=?. The village spinner's placeholder also carries "0", so picking the placeholder
     * clears the filter.
     */
    private var village_id: String = "0"

    internal var TAG: String = "SurveyListFragment"
    /**
     * Set from context in initializeUI. It is used for stored values, toasts and resources, and it
     * is cast to MainDashboard when reports open, so the host activity has to be a MainDashboard.
     */
    internal var mContext: Context? = null
    /**
     * The inflated layout. Every view lookup goes through it with ?., so calls that arrive before
     * onCreateView do nothing instead of failing, except where a !! follows.
     */
    private var mView: View? = null

    /**
     * Rows of the last list query, in the order the adapter shows them. Positions reported by the
     * adapter, global_position included, index this list.
     */
    var siteInfoData: MutableList<SiteDatum>? = null
    /**
     * Rows of the last map query. Marker tags and selected_pos index this list, which drawMarker
     * refills without the search, village or vendor filters.
     */
    private var siteInfoDataMap: MutableList<SiteDatum>? = null
    private var notiList: List<Datum>? = null
    /**
     * Vendor rows for the filter sheet, with a placeholder at index 0, so a spinner position is
     * also an index into this list.
     */
    private var arrVendor: MutableList<SiteDatum>? = null
    /**
     * Village rows for the filter sheet, with the placeholder of id "0" first, so spinner
     * positions index this list directly.
     */
    private var arrVillage: MutableList<Village>? = null
    private var mList: ArrayList<String> = ArrayList()

    /**
     * Records a denial that came with a rationale, so the next plain denial is passed over once
     * before the settings dialog appears; see onRequestPermissionsResult.
     */
    private var isFirstTime: Boolean = false
    /**
     * Index into siteInfoDataMap of the last tapped site marker. The card's survey button reads
     * it.
     */
    private var selected_pos: Int = 0
    /**
     * 0 for the joint survey tab and 1 for the joint inspection tab, taken from TabLayout
     * positions. With work type 0 it decides the query, the report type and the schedule flag.
     */
    private var selectedTab: Int? = 0
    /**
     * false until gpsReceiver has handled its first providers change.
     */
    private var locationChanged: Boolean? = false
    /**
     * When false, tab changes keep the map view shown instead of the list.
     */
    // Flipped on every map/list toggle.
    var is_list: Boolean = true

    /**
     * Request code passed to startResolutionForResult together with the activity, so the answer to
     * the settings dialog comes back through the activity's onActivityResult.
     */
    private val REQUEST_CHECK_SETTINGS_GPS = 1
    /**
     * Request code for the fine location prompt. ActivityCompat.requestPermissions is called with
     * the activity, so the answer reaches this fragment's onRequestPermissionsResult only if the
     * activity passes it on.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 2

    /**
     * Created by createLocationRequest. onStart uses its presence to tell whether updates were
     * asked for before.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * Obtained in initializeUI. createLocationRequest dereferences it with !!, so it must be set
     * before that method runs.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * One-shot callback built in initializeUI. It stores the first fix, redraws the markers and
     * unregisters itself.
     */
    private var mLocationCallback: LocationCallback? = null


    /**
     * Rebuilt on every list query; nothing else keeps a reference to an older instance.
     */
    private var mBenfSurveyListAdapter: BenfSurveyListAdapter? = null
    private var mISurveyListPresenter: ISurveyListPresenter? = null

    //map
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set only in onMapReady. Calls on it use ?., so a drawMarker run before the map is ready
     * still queries rows but draws nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Built in buildGoogleApiClient and auto-managed by the activity. getMyLocation needs it
     * connected for the last-location and settings calls.
     */
    var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Last location returned by the fused API; it is read only inside getMyLocation.
     */
    private var mylocation: Location? = null
    /**
     * Markers of the latest drawMarker run, in the same order as the site rows that produced them.
     */
    private var mMarkerArray: MutableList<Marker>? = null

    // Requests the location once after the location providers change
    private val gpsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // locationChanged is set here and never cleared in this class, so this instance reacts to
        // one providers change only. An intent without an action throws at the !!.
        override fun onReceive(context: Context, intent: Intent) {
            LTU.LE(TAG, "location gps change")
            if (intent.action!! == "android.location.PROVIDERS_CHANGED") {
                LTU.LE(TAG, "location gps change success")
                if (!locationChanged!!) {
                    locationChanged = true
                    getMyLocation()
                }
            }
        }
    }

    // Location
    private lateinit var mLastLocation: Location

    private var map: GoogleMap? = null


    // Recycler View
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: BenfSurveyListAdapter

    private var status_item_pos: Int = 0

    private lateinit var dialog1: Dialog

    private val dateList = ArrayList<String>()
    private var datePosition = 0
    private var dialog_isOnHold: Dialog? = null
    private var currentQueName: List<String>? = null
    private var currentQueUrl: List<String>? = null
    private var sequence = 0


    // Dollar Symbol
    private var currSymbol = ""


    /**
     * Order matters here. initializeUI sets mContext, the fused client and the location callback,
     * which createLocationRequest and buildGoogleApiClient dereference with !!. GetHandler runs
     * here on the main thread, so the handler it creates is bound to that thread's looper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_survey_list, container, false)
        this.initializeUI()
        this.GetHandler()
        this.createLocationRequest()
        this.buildGoogleApiClient()
        return mView
    }

    // Wires click and editor listeners, sets initial visibility, and starts the map and location callback.
    private fun initializeUI() {
        mContext = context
        // The presenter is given this fragment as its ISurveyListView; the callbacks of that
        // interface are implemented further down.
        mISurveyListPresenter= SurveyListPresenterImpl(this)
        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_back)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_btn_survey)?.setOnClickListener(this)
        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setOnClickListener(this)
        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_new_benf_survey)?.setOnClickListener(this)
        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.setOnClickListener(this)

        // A TextView with marquee ellipsizing scrolls only while it is selected or focused, so the
        // bank details line is marked selected here.
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setSelected(true)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setOnClickListener(this)
        // The bank details prompt is made visible only when the stored ACU.ACC_NO value is empty.
        // Otherwise it keeps the visibility set in the layout.
        if (ACU.MySP.getSPString(mContext, ACU.ACC_NO, "").equals(""))
            mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setVisibility(View.VISIBLE)


        // Only the keyboard's search action runs a query. The typed text becomes the name filter,
        // the field loses focus and the keyboard is hidden. Returning false for other actions
        // leaves them to the default handling.
        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.getText().toString())
                    mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.clearFocus()
                    val imm: InputMethodManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm?.hideSoftInputFromWindow(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.windowToken, 0)
                    true
                } else
                    false // pass on to other listeners.
            }
        })
        // The survey and inspection tabs exist only for work type "0". For every other work type
        // the tab bar is removed from the layout.
        if (work_type.equals("0")) {
            mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.setVisibility(View.VISIBLE)
        } else {
            mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.setVisibility(View.GONE)
        }

        // The first query uses an empty name, so the pattern becomes "%%" and only the status,
        // scheme, village and vendor conditions limit the rows.
        setSurveyListAdapter("")

        // The tab pages and tab views are built before the map is looked up. The list starts
        // visible and the map area hidden.
        setupViewPager()
        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.setVisibility(View.VISIBLE);
        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.setVisibility(View.GONE);
        // The map must be a child fragment of this layout with that id; if it is missing, the
        // non-null cast throws. getMapAsync later calls onMapReady on this fragment.
        mapFragment = getChildFragmentManager().findFragmentById(R.id.fragment_survey_list_map) as SupportMapFragment
        mapFragment!!.getMapAsync(this)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        // Only the first result of each request is used. It is written through ACU.MySP under
        // CURR_LAT and CURR_LONG, which drawMarker reads back, then the markers are redrawn around
        // it and the callback unregisters itself. Any failure on the way, such as a null
        // lastLocation, is caught and logged.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                try {
                    LTU.LE(TAG, "MyLocation location:callback")
                    val Lat = locationResult.lastLocation.latitude
                    val Long = locationResult.lastLocation.longitude
                    LTU.LE(TAG, "Location:$Lat,$Long")
                    ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + Lat)
                    ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + Long)

                    drawMarker()


                    mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }





    }

    // Picks a query from the work type, runs it against the stored site records,
    // and updates the list and the title or empty-state views accordingly.
    private fun setSurveyListAdapter(benf_name_like: String) {
        // Every query binds scheme_id, the name pattern and usually the vendor pattern. A
        // village_id other than "0" picks a variant that also binds village_id. Example: work_type
        // "1", village_id "0", text "ram" and no vendor give verification_status='' and
        // jsr_insp_status='0' with the arguments scheme_id, "%ram%" and "%%". A work_type outside
        // 0 to 6 matches no branch and leaves siteInfoData as it was.
        when (work_type?.toInt()) {

            0 -> {
                // Tab 0 lists rows not yet verified (verification_status ''); any other tab lists
                // rows with jsr_insp_status '1'. No toolbar title is set for work type 0.
                when (selectedTab) {
                    0 -> {
                        try {

                            if (village_id.equals("0")) {

                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                                )
                            } else {
                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and village_id=? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            siteInfoData = SugarRecord.findWithQuery(
                                SiteDatum::class.java,
                                "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and ven_name like ?",
                                scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                            )

                        }
                    }
                    else -> {
                        try {

                            if (village_id.equals("0")) {

                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                                )
                            } else {
                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and village_id=?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            siteInfoData = SugarRecord.findWithQuery(
                                SiteDatum::class.java,
                                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and verification_status='' and benf_name like ? and ven_name like ?",
                                scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                            )

                        }
                    }
                }

            }
            // Work type 1: unverified rows whose jsr_insp_status is '0', under the allocated
            // title.
            1 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                // The title is set only when the view exists, because this method also runs from
                // the handler and from onDateSelectedSuccess.
                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jsr_allocated)
                }
            }
            // Work type 2: rows whose verification_status is '0'.
            2 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jsr_pending)
                }
            }
            // Work type 3: rows whose verification_status is 1, 2 or 3.
            3 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jsr_completed)
                }
            }
            // Work type 4 selects the same rows as tab 1 of work type 0: jsr_insp_status '1'.
            4 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and verification_status='' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jir_allocated)
                }
            }
            // Work types 5 and 6 select rows with jsr_insp_status '2' and '3' respectively.
            5 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and village_id=?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jir_completed)
                }
            }
            6 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and village_id=?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(R.string.title_jir_pending)
                }
            }
        }

        // One of the branches above must have set siteInfoData; on a first call where none
        // matched, the !! throws.
        LTU.LE(TAG, "scheme_info:" + siteInfoData!!.size)
        // The branches differ only in the no-data text. It is hidden when rows exist and shown
        // when the query returns none; in that case the empty list still replaces the old rows.
        if (siteInfoData!!.size > 0) {
            // A new adapter and layout manager are built on every
            // call, so earlier scroll position and adapter state are discarded.
            mBenfSurveyListAdapter = BenfSurveyListAdapter(this, siteInfoData!!, rowType())
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.layoutManager = LinearLayoutManager(mContext)
            }
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.adapter = mBenfSurveyListAdapter
            }
            if (mView != null) {
                val mTxtNoDataFound: TextView? = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                mTxtNoDataFound?.visibility = View.GONE
            }
            mBenfSurveyListAdapter!!.notifyDataSetChanged()
        } else {
            mBenfSurveyListAdapter = BenfSurveyListAdapter(this, siteInfoData as MutableList<SiteDatum>, rowType())
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.layoutManager = LinearLayoutManager(mContext)
            }
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.adapter = mBenfSurveyListAdapter
            }
            mBenfSurveyListAdapter!!.notifyDataSetChanged()
            if (mView != null) {
                val mTxtNoDataFound: TextView? = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                mTxtNoDataFound?.visibility = View.VISIBLE
            }

        }
    }

    // The rows of the joint survey tab (work type 0, tab 0) show as survey work (types 1 to 3), as the marker card does.
    private fun rowType() = if (work_type == "0" && selectedTab == 0) "1" else work_type

    // Handles the clicks: report screens, back, list/map toggle, bank details and a new survey report
    override fun onClick(v: View) {
        when(v.id){
            // The card's button acts on the tapped marker, so it reads siteInfoDataMap at
            // selected_pos rather than the list. Unlike onSurveyClick, it takes dist_id from the
            // stored ACU.DIST_ID and sends no taluka_id.
            R.id.fragment_survey_list_btn_survey -> {
                val siteInfoData = siteInfoDataMap // selected_pos is a marker's index into the map's list
                // Only work types 0, 1 and 4 open a report here; for every other work type the
                // click does nothing. Work type 0 opens an inspection unless the survey tab (0) is
                // selected, work type 1 opens a survey and work type 4 an inspection.
                when(work_type?.toInt()){
                    0 -> {

                        if(selectedTab == null || selectedTab != 0){
                            val bundle = Bundle()
                            val surveyReportFragment = SurveyReportFragment()
                            bundle.putString("scheme_id",siteInfoData!!.get(selected_pos).schemeId)
                            bundle.putString("dist_id",ACU.MySP.getSPString(context,ACU.DIST_ID,""))
                            bundle.putString("site_id",siteInfoData!!.get(selected_pos).siteId)
                            bundle.putString("benf_name",siteInfoData!!.get(selected_pos).benfName)
                            bundle.putString("address",siteInfoData!!.get(selected_pos).address)
                            bundle.putString("mobile",siteInfoData!!.get(selected_pos).mobile)
                            bundle.putString("se_name",siteInfoData!!.get(selected_pos).siteEngineerName)
                            bundle.putString("cast","")
                            bundle.putString("user_type","update")
                            bundle.putString("report_type","inspection")
                            surveyReportFragment.arguments = bundle
                            ((this!!.context) as MainDashboard).supportFragmentManager
                                .beginTransaction()
                                .add(R.id.activity_main_dashboard_fl_frame_layout,surveyReportFragment).addToBackStack(null)
                                .commit()
                            LTU.LE("SurveyReportFragment","start ")
                        }
                        else{
                            val bundle = Bundle()
                            val surveyReportFragment = SurveyReportFragment()
                            bundle.putString("scheme_id",siteInfoData!!.get(selected_pos).schemeId)
                            bundle.putString("dist_id",ACU.MySP.getSPString(context,ACU.DIST_ID,""))
                            bundle.putString("site_id",siteInfoData!!.get(selected_pos).siteId)
                            bundle.putString("benf_name",siteInfoData!!.get(selected_pos).benfName)
                            bundle.putString("address",siteInfoData!!.get(selected_pos).address)
                            bundle.putString("mobile",siteInfoData!!.get(selected_pos).mobile)
                            bundle.putString("se_name",siteInfoData!!.get(selected_pos).siteEngineerName)
                            bundle.putString("cast","")
                            bundle.putString("user_type","update")
                            bundle.putString("report_type","survey")
                            surveyReportFragment.arguments = bundle
                            ((this!!.context) as MainDashboard).supportFragmentManager
                                .beginTransaction()
                                .add(R.id.activity_main_dashboard_fl_frame_layout,surveyReportFragment).addToBackStack(null)
                                .commit()
                            LTU.LE("SurveyReportFragment","start ")
                        }
                    }
                    1 -> {
                        val bundle = Bundle()
                        val surveyReportFragment = SurveyReportFragment()
                        bundle.putString("scheme_id",siteInfoData!!.get(selected_pos).schemeId)
                        bundle.putString("dist_id",ACU.MySP.getSPString(context,ACU.DIST_ID,""))
                        bundle.putString("site_id",siteInfoData!!.get(selected_pos).siteId)
                        bundle.putString("benf_name",siteInfoData!!.get(selected_pos).benfName)
                        bundle.putString("address",siteInfoData!!.get(selected_pos).address)
                        bundle.putString("mobile",siteInfoData!!.get(selected_pos).mobile)
                        bundle.putString("se_name",siteInfoData!!.get(selected_pos).siteEngineerName)
                        bundle.putString("cast","")
                        bundle.putString("user_type","update")
                        bundle.putString("report_type","survey")
                        surveyReportFragment.arguments = bundle
                        ((this!!.context) as MainDashboard).supportFragmentManager
                            .beginTransaction()
                            .add(R.id.activity_main_dashboard_fl_frame_layout,surveyReportFragment).addToBackStack(null)
                            .commit()
                        LTU.LE("SurveyReportFragment","start ")
                    }
                    4 -> {
                        val bundle = Bundle()
                        val surveyReportFragment = SurveyReportFragment()
                        bundle.putString("scheme_id",siteInfoData!!.get(selected_pos).schemeId)
                        bundle.putString("dist_id",ACU.MySP.getSPString(context,ACU.DIST_ID,""))
                        bundle.putString("site_id",siteInfoData!!.get(selected_pos).siteId)
                        bundle.putString("benf_name",siteInfoData!!.get(selected_pos).benfName)
                        bundle.putString("address",siteInfoData!!.get(selected_pos).address)
                        bundle.putString("mobile",siteInfoData!!.get(selected_pos).mobile)
                        bundle.putString("se_name",siteInfoData!!.get(selected_pos).siteEngineerName)
                        bundle.putString("cast","")
                        bundle.putString("user_type","update")
                        bundle.putString("report_type","inspection")
                        surveyReportFragment.arguments = bundle
                        ((this!!.context) as MainDashboard).supportFragmentManager
                            .beginTransaction()
                            .add(R.id.activity_main_dashboard_fl_frame_layout,surveyReportFragment).addToBackStack(null)
                            .commit()
                        LTU.LE("SurveyReportFragment","start ")
                    }
                }
            }

            R.id.fragment_survey_list_fb_filter -> {
                showBottomSheetDialog(0)
            }

            // Hides the keyboard, then pops the top entry of the activity's back stack, which is
            // this fragment when it was the last one added.
            R.id.fragment_survey_list_img_toolbar_back -> {
                Utils.hideKeyboard(requireActivity())
                activity?.supportFragmentManager?.popBackStack()
            }

            // Switching to the map hides every list control and the marker card, then redraws the
            // markers. Switching back shows the controls and reruns the list query with the
            // current search text. The no-data text is set visible first, and setSurveyListAdapter
            // hides it again when the query finds rows.
            R.id.fragment_survey_list_img_toolbar_map_list -> {
                if(is_list){
                    mView?.fragment_survey_list_img_toolbar_map_list?.setImageResource(R.mipmap.ic_list_view);
                    is_list = false
                    mView?.fragment_survey_list_rv?.visibility = View.GONE
                    mView?.fragment_survey_list_ll_map?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_edt_search?.visibility = View.GONE
                    mView?.fragment_survey_list_fb_filter?.visibility = View.GONE
                    mView?.fragment_survey_list_txt_no_data?.visibility = View.GONE
                    mView?.fragment_survey_list_cv_main?.visibility = View.GONE
                    drawMarker()
                }
                else{
                    mView?.fragment_survey_list_img_toolbar_map_list?.setImageResource(R.mipmap.ic_map_view);

                    is_list = true;
                    mView?.fragment_survey_list_rv?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_ll_map?.visibility = View.GONE
                    mView?.fragment_survey_list_edt_search?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_fb_filter?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_txt_no_data?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_cv_main?.visibility = View.GONE
                    setSurveyListAdapter(mView?.fragment_survey_list_edt_search?.text.toString())

                }

            }

            // Opens the bank details screen over this one, with an empty bundle.
            R.id.fragment_survey_list_txt_bank_details_marque -> {
                val bundle = Bundle()
                val bankDetailsFragment = BankDetailsFragment()
                bankDetailsFragment.arguments = bundle
                ((this!!.context) as MainDashboard).supportFragmentManager
                    .beginTransaction()
                    .add(R.id.activity_main_dashboard_fl_frame_layout,bankDetailsFragment).addToBackStack(null)
                    .commit()
            }

            // Opens an empty survey report for the current scheme and district
            R.id.fragment_survey_list_txt_new_benf_survey -> {
                val bundle = Bundle()
                val surveyReportFragment = SurveyReportFragment()
                bundle.putString("scheme_id",scheme_id)
                // district_id stays "0" until the filter sheet has been opened once and copied the
                // stored district into it.
                bundle.putString("dist_id",district_id)
                bundle.putString("user_type","new")
                surveyReportFragment.arguments = bundle
                ((this!!.context) as MainDashboard).supportFragmentManager
                    .beginTransaction()
                    .add(R.id.activity_main_dashboard_fl_frame_layout,surveyReportFragment).addToBackStack(null)
                    .commit()
            }

        }
    }

    /**
     * Builds the filter sheet. Type 0, the only value this class passes, filters the list; any
     * other type relabels the sheet and opens a new survey report. Opening the sheet reloads
     * district_id, taluka_id and both spinners from the database. The spinners write village_id
     * and vendor_name as soon as an item is picked, so a choice stays in effect even when the
     * sheet is closed without applying.
     */
    private fun showBottomSheetDialog(type: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_filter_option, null)
        val dialog = BottomSheetDialog(mContext!!, R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        if (type == 0) {
            view.findViewById<TextView>(R.id.dialog_filter_txt_title).text =
                resources.getString(R.string.search_by_location)
            view.findViewById<TextView>(R.id.dialog_filter_btn_apply).text =
                resources.getString(R.string.apply)
        } else {
            view.findViewById<TextView>(R.id.dialog_filter_txt_title).text =
                resources.getString(R.string.select_for_survey)
            view.findViewById<TextView>(R.id.dialog_filter_btn_apply).text =
                resources.getString(R.string.btn_submit)
        }

        view.findViewById<ImageView>(R.id.dialog_filter_iv_close)
            .setOnClickListener { dialog.dismiss() }

        district_id = ACU.MySP.getSPString(mContext, ACU.DIST_ID, "")
        // All talukas of the district are read, but only the first one's villages are offered.
        // With no taluka rows, indexing [0] throws and the catch leaves the village spinner
        // without an adapter.
        val talukaRows = SugarRecord.findWithQuery(
            Taluka::class.java, "SELECT * FROM taluka where district_id=?", district_id
        )
        try {
            taluka_id = talukaRows[0].talukaId
            val tempList =
                SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", taluka_id)
            // The placeholder with id "0" goes first, so spinner position 0 means no village
            // filter and every other position indexes the same row the spinner shows.
            arrVillage = emptyList<Village>().toMutableList()
            val village = Village()
            village.villageId = "0"
            village.villageName = "--Select Village--"
            arrVillage!!.add(village)
            if (tempList.size > 0) {
                val end = tempList.size - 1
                for (i in 0..end) {
                    arrVillage!!.add(tempList[i])
                }
            }
            // ArrayAdapter displays each item's toString(), so the spinner text comes from
            // Village.toString().
            val villageAdapter =
                ArrayAdapter(
                    mContext!!,
                    android.R.layout.simple_spinner_dropdown_item,
                    arrVillage!!
                )
            villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).adapter = villageAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Grouping by ven_name gives one row per distinct vendor name across the whole table,
            // not only this scheme, so the vendor list is the same for every scheme.
            val vendorRows = SugarRecord.findWithQuery(
                SiteDatum::class.java, "SELECT * FROM site_info group by ven_name"
            )

            arrVendor = emptyList<SiteDatum>().toMutableList()
            // This placeholder sits at index 0. Its siteId is never read, because the vendor
            // listener handles position 0 by emptying vendor_name.
            val vendor = SiteDatum()
            vendor.siteId = "0"
            vendor.venName = "--Select Vendor--"
            arrVendor!!.add(vendor)
            if (vendorRows.size > 0) {
                val end = vendorRows.size - 1
                for (i in 0..end) {
                    arrVendor!!.add(vendorRows[i])
                }
            }
            LTU.LE(TAG, "count::" + vendorRows.size)
            val vendorAdapter =
                ArrayAdapter(
                    mContext!!,
                    android.R.layout.simple_spinner_dropdown_item,
                    arrVendor!!
                )
            vendorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_vendor).adapter = vendorAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Picking the placeholder stores "0", which the list queries treat as no
                    // village filter.
                    village_id = arrVillage!![position].villageId
                }
            }

        view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_vendor).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 clears the vendor filter. Any other position puts the chosen
                    // row's ven_name, trimmed, into the pattern. A null venName would become the
                    // text "null" through toString().
                    try {
                        if (position == 0) {
                            vendor_name = ""
                        } else vendor_name = arrVendor?.get(position)?.venName.toString().trim()
                        LTU.LE(TAG, "vendor_name::$vendor_name")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        // Type 0 applies the filters to the list; any other type opens the survey report
        view.findViewById<TextView>(R.id.dialog_filter_btn_apply).setOnClickListener {
            if (type == 0) {
                // Applying needs a village or a vendor other than the placeholders. The spinner
                // listeners have already set the fields, so applying only reruns the list query
                // with the current search text.
                if (view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).selectedItemPosition != 0 || view.findViewById<Spinner>(
                        R.id.dialog_filter_spinner_select_vendor
                    ).selectedItemPosition != 0
                ) {
                    LTU.TOAST_L(mContext, resources.getString(R.string.filter_applied))
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                } else LTU.TOAST_L(mContext, resources.getString(R.string.err_select_option))
            } else {
                // The report opens in new mode with only scheme_id; the district and village
                // picked in the sheet are not put in the bundle.
                if (village_id == "") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.err_select_village))
                } else {
                    val fragment: Fragment =
                        SurveyReportFragment()
                    val bundle = Bundle()
                    bundle.putString("scheme_id", scheme_id)
                    bundle.putString("user_type", "new")
                    fragment.arguments = bundle
                    (context as MainDashboard).supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.activity_main_dashboard_fl_frame_layout,
                            fragment
                        )
                        .addToBackStack(null).commit()
                }
            }
            // The sheet closes after every press of the button, also after an error toast, so
            // correcting a choice means opening it again.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Keeps the data list only when the result status is "success". Otherwise the result message
     * is shown and notiList keeps its previous value.
     */
    override fun onSurveyListSuccess(code: Int, mNotificationListModel: NotificationListModel) {

        if (mNotificationListModel.result?.status == "success") {
            notiList = mNotificationListModel.result?.data
        } else LTU.TOAST_L(mContext, mNotificationListModel.result?.msg)
    }

    override fun onSurveyListError(code: Int, mErrorModel: ErrorModel) {
        LTU.TOAST_L(mContext, mErrorModel.result?.msg)
    }

    /**
     * Runs once the schedule date sent by handler message 1 is accepted. It joins the date text
     * and the time text converted by DTU.convertTo24HoursFormat with a space between them. It
     * passes that string, the row's siteId and scheme_id to an update statement on schedule_date,
     * then reloads the list with the current search text. A failed status only shows the message.
     */
    @Throws(ParseException::class)
    override fun onDateSelectedSuccess(code: Int, mScheduleDateModel: ScheduleDateModel) {
        if (mScheduleDateModel.result?.status == "success") {
            LTU.TOAST_L(mContext, mScheduleDateModel.result?.msg)
            val dated: String =
                mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_date)?.text.toString() + " " + DTU.convertTo24HoursFormat(
                    mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_time)?.text.toString()
                )
            // global_position must still index the same row in siteInfoData; it is not reset after
            // use.
            val siteId = siteInfoData?.get(global_position!!)?.siteId
            SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "update site_info set schedule_date=? where site_id=? and scheme_id=?",
                dated, siteId.toString(), scheme_id
            )
            setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
        } else {
            LTU.TOAST_L(mContext, mScheduleDateModel.result?.msg)
        }
    }

    override fun onDateSelectedError(screenPosition: Int, mErrorModel: ErrorModel) {
        LTU.TOAST_L(mContext, mErrorModel.result?.msg)
    }

    /**
     * Creates the shared handler for this instance. Message 0 reloads the list with the current
     * search text. Message 1 sends the presenter the schedule date of the row at global_position,
     * read from the date and time views. The last argument is "1" for work type 1 and for the
     * survey tab of work type 0, and "0" for work type 4 and the other tabs of work type 0. Other
     * work types send nothing, other what values are ignored, and exceptions are logged.
     */
    fun GetHandler() {
        // Handler() with no looper argument binds to the looper of the calling thread, which is
        // why GetHandler is called from onCreateView on the main thread.
        handlerRefresh = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                Log.v("handlerRefresh", "in handler")
                when (msg.what) {
                    0
                    -> try {
                        setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    1
                    -> try {
                        when (work_type?.toInt()) {
                            4
                                -> {
                                mISurveyListPresenter?.updateScheduleDate(
                                        scheme_id!!
                                        , siteInfoData?.get(global_position!!)?.siteId!!
                                        , mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_date)?.text.toString(),
                                        mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_time)?.text.toString(),
                                        "0")
                            }

                            1
                                -> {
                                mISurveyListPresenter?.updateScheduleDate(
                                        scheme_id!!
                                        , siteInfoData?.get(global_position!!)?.siteId!!
                                        , mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_date)?.text.toString(),
                                        mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_time)?.text.toString(),
                                        "1")
                            }

                            // Work type 0: the flag depends on the selected tab
                            0 -> {

                                when (selectedTab) {
                                    0 -> {
                                        mISurveyListPresenter?.updateScheduleDate(
                                                scheme_id!!
                                                , siteInfoData?.get(global_position!!)?.siteId!!
                                                , mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_date)?.text.toString(),
                                                mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_time)?.text.toString(),
                                                "1")
                                    }

                                    else -> {
                                        mISurveyListPresenter?.updateScheduleDate(
                                                scheme_id!!
                                                , siteInfoData?.get(global_position!!)?.siteId!!
                                                , mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_date)?.text.toString(),
                                                mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_time)?.text.toString(),
                                                "0")
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    else -> {
                    }
                }
            }
        }
    }

     /**
      * Pops one pending entry from the child back stack, which does nothing when the stack is
      * empty. It then builds a fresh pager adapter with two new SurveyListFragment pages that
      * carry no arguments. The pager shows selectedTab and the tab layout takes its tabs from the
      * pager. The old tab listeners are cleared before createCustomTabLayout adds one, so repeated
      * calls do not stack listeners.
      */
     private fun setupViewPager() {
        LTU.LE(TAG, "setupViewPager")
        try{
            var childCount = childFragmentManager.backStackEntryCount
            LTU.LE(TAG, "childCount::" + childCount)
            childFragmentManager.popBackStackImmediate()
        }catch (e: Exception){
            e.printStackTrace()
        }

        mTabAdapter = SubjectPagerAdapter(childFragmentManager)
        mTabAdapter!!.addFrag(SurveyListFragment(), resources.getString(R.string.str_joint_survey))
        mTabAdapter!!.addFrag(SurveyListFragment(), resources.getString(R.string.str_joint_inspection))

        mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.adapter = mTabAdapter
        mTabAdapter!!.notifyDataSetChanged()

        mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.currentItem = selectedTab!!
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.setupWithViewPager(mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager))
        // The indicator is hidden because the custom tab views show the selection through their
        // own backgrounds.
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.setSelectedTabIndicatorHeight(0)
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.clearOnTabSelectedListeners()
        createCustomTabLayout()
    }

    /**
     * It is used to create the custom tab views and to react to tab changes.
     */
    private fun createCustomTabLayout() {
        // Each tab gets a TextView taken from custom_tab as its custom view. It is titled by index
        // (0 survey, 1 inspection; any other index keeps the layout's text) and styled as selected
        // or normal by the current selection. The listener added afterwards restyles the tabs when
        // they change and drives selectedTab, the pager and the list or map.
        var tabView: LinearLayout
        val tabCounts = mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.tabCount
        for (i in 0 until tabCounts!!) {
            LTU.LE(TAG, "test onTabSelected::" + mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.selectedTabPosition)
            if (i == mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.selectedTabPosition) {
                tabView = LayoutInflater.from(context)
                        .inflate(R.layout.custom_tab, null) as LinearLayout
                val tabContent = tabView.findViewById<View>(R.id.tabContent) as TextView
                if (i == 0) {
                    tabContent.text = resources.getString(R.string.str_joint_survey)
                } else if (i == 1) {
                    tabContent.text = resources.getString(R.string.str_joint_inspection)
                }
                tabContent.background = mContext!!.resources.getDrawable(R.drawable.tab_bg_selected)
                tabContent.setTextColor(mContext!!.resources.getColor(R.color.colorPureWhite))
                // The custom view is the tabContent TextView itself, not the inflated
                // LinearLayout. The listener still finds it with findViewById, which returns the
                // view itself when its own id matches.
                mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.getTabAt(i)!!.customView = tabContent

            } else {
                tabView = LayoutInflater.from(context)
                        .inflate(R.layout.custom_tab, null) as LinearLayout
                val tabContent = tabView.findViewById<View>(R.id.tabContent) as TextView
                if (i == 0) {
                    tabContent.text = resources.getString(R.string.str_joint_survey)
                } else if (i == 1) {
                    tabContent.text = resources.getString(R.string.str_joint_inspection)
                }

                tabContent.background = mContext!!.resources.getDrawable(R.drawable.tab_bg_normal)
                tabContent.setTextColor(mContext!!.resources.getColor(R.color.colorPrimary))

                mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.getTabAt(i)!!.customView = tabContent
            }
        }


        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Switching tabs stores the new position, moves the pager, restyles the tab and
            // reloads the list. A tab other than 0 also shows rl_main and drops the search text;
            // tab 0 keeps the text. In map mode the list controls are hidden again and the markers
            // are redrawn for the new tab's query.
            override fun onTabSelected(tab: TabLayout.Tab) {
                LTU.LE(TAG, "onTabselected::" + tab.position)
                val view = tab.customView
                selectedTab = tab.position
                mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.currentItem = tab.position
                val tabContent = view!!.findViewById<View>(R.id.tabContent) as TextView
                tabContent.background = mContext!!.resources.getDrawable(R.drawable.tab_bg_selected)
                tabContent.setTextColor(mContext!!.resources.getColor(R.color.colorPureWhite))
                if (selectedTab != 0) {
                    mView?.findViewById<RelativeLayout>(R.id.fragment_survey_list_rl_main)?.visibility = View.VISIBLE
                    setSurveyListAdapter("")
                    if (!is_list) {
                        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setImageResource(R.mipmap.ic_list_view)
                        is_list = false
                        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.visibility = View.GONE
                        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.visibility = View.VISIBLE
                        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.visibility = View.GONE
                        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.visibility = View.GONE
                        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)?.visibility = View.GONE
                        mView?.findViewById<CardView>(R.id.fragment_survey_list_cv_main)?.visibility = View.GONE
                        drawMarker()
                    }

                } else {
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                    if (!is_list) {
                        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setImageResource(R.mipmap.ic_list_view)
                        is_list = false
                        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.visibility = View.GONE
                        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.visibility = View.VISIBLE
                        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.visibility = View.GONE
                        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.visibility = View.GONE
                        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)?.visibility = View.GONE
                        mView?.findViewById<CardView>(R.id.fragment_survey_list_cv_main)?.visibility = View.GONE
                        drawMarker()
                    }

                }
            }

            // TabLayout reports the old tab as unselected before it reports the new one as
            // selected, so onTabSelected overwrites this assignment right away and selectedTab
            // ends on the new tab.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tabContent = view!!.findViewById<View>(R.id.tabContent) as TextView
                selectedTab = tab.position
                LTU.LE(TAG, "onTabUnselected::" + tab.position)
                tabContent.background = mContext!!.resources.getDrawable(R.drawable.tab_bg_normal)
                tabContent.setTextColor(mContext!!.resources.getColor(R.color.colorPrimary))
            }

            // Reselecting only restores the selected style; nothing is reloaded.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tabContent = view!!.findViewById<View>(R.id.tabContent) as TextView
                LTU.LE(TAG, "onTabReselected::" + tab.position)
                tabContent.background = mContext!!.resources.getDrawable(R.drawable.tab_bg_selected)
                tabContent.setTextColor(mContext!!.resources.getColor(R.color.colorPureWhite))

            }

        })

    }

    /**
     * Refills siteInfoDataMap for the current work type and tab, without the search, village or
     * vendor filters, and redraws the map. It draws a "me" marker at the stored position, one
     * marker per site with usable coordinates, and a line from the current position through the
     * sites in SortPlaces order. For work type 0 with a tab other than 0 or 1, and for work types
     * outside 0 to 6, the previous rows are kept.
     */
    private fun drawMarker() {
        when (work_type?.toInt()) {
            0 -> when (selectedTab) {
                0 ->
                    siteInfoDataMap = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status=''",
                        scheme_id.toString()
                    )
                1 -> siteInfoDataMap = SugarRecord.findWithQuery(
                    SiteDatum::class.java,
                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1'",
                    scheme_id.toString()
                )
            }
            1 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status=''",
                scheme_id.toString()
            )
            3 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3)",
                scheme_id.toString()
            )
            2 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status='0'",
                scheme_id.toString()
            )
            4 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1'",
                scheme_id.toString()
            )
            5 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2'",
                scheme_id.toString()
            )
            6 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3'",
                scheme_id.toString()
            )
        }
        // Everything from the previous drawing is removed first, the own-position marker and the
        // line included, so each call draws a complete new picture.
        mMap?.clear()
        val polylineArr = ArrayList<LatLng>()
        mMarkerArray = mutableListOf()
        var markerOptions = MarkerOptions()
        val builder = LatLngBounds.Builder()
        var lat: String =
            ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "18.55691613")
        var lng: String = ACU.MySP.getSPString(requireActivity(), ACU.CURR_LONG, "73.79318655")
        val curLatLong =
            LatLng(lat.toDouble(), lng.toDouble())
        markerOptions.position(curLatLong)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
        markerOptions.title("Me")
        val myLocationMarker = mMap?.addMarker(markerOptions)
        myLocationMarker?.tag = "me"
        builder.include(curLatLong)
        polylineArr.add(curLatLong)
        val placesArr = java.util.ArrayList<Place>()
        // Each row is handled in its own try, so a row with a bad or missing siteLatLong is
        // skipped without stopping the rest. Example: "12.5, 45.25" splits into "12.5" and "45.25"
        // after trimming. A value with no comma throws at get(1), and that row is skipped. A
        // latitude of "" or "0.0" is skipped as well.
        for (i in 0 until (siteInfoDataMap?.size!!)) {
            try {


                var siteLat: String = siteInfoDataMap!![i].siteLatLong!!.split(",").get(0).trim()
                var siteLong: String = siteInfoDataMap!![i].siteLatLong!!.split(",").get(1).trim()
                if (siteLat != "" && siteLat != "0.0") {


                    val latLongObj =
                        LatLng(siteLat.toDouble(), siteLong.toDouble())
                    markerOptions = MarkerOptions()
                    markerOptions.position(latLongObj)
                    // The on-hold icon is used for rows marked exactly "Y" and for rows whose
                    // verificationStatus is empty; every other row gets the red circle.
                    if (siteInfoDataMap!![i].isOnHold.equals("Y", ignoreCase = false)) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.onhold_iv))
                    } else {
                        if (siteInfoDataMap!![i].verificationStatus.equals("", ignoreCase = false)) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.onhold_iv))
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_circle))
                        }
                    }
                    markerOptions.title(siteInfoDataMap!![i].benfName)
                    //Add marker on map
                    val marker = mMap?.addMarker(markerOptions)
                    builder.include(latLongObj)
                    // The tag is the row's index i in siteInfoDataMap, so skipped rows leave gaps
                    // but every tag is still a valid index, and onMarkerClick parses it back. When
                    // the map is not ready, marker!! throws and the catch skips the row.
                    mMarkerArray!!.add(marker!!)
                    marker.tag = "" + i
                    val place: Place = Place()
                    place.name = siteInfoDataMap!![i].benfName
                    place.latlng = latLongObj
                    placesArr.add(place)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        for (place: Place in placesArr) {
            Log.i("Places before sorting", "Place: " + place.name + "--" + place.latlng)
        }
        // Only the site points are sorted. The current position was put first in polylineArr
        // beforehand, so the line always starts at "me".
        Collections.sort(placesArr, SortPlaces(curLatLong))
        for (place: Place in placesArr) {
            Log.i("Places after sorting", "Place: " + place.name + "--" + place.latlng)
            polylineArr.add(place.latlng!!)
        }
        val bounds = builder.build()
        // Aims the camera at the stored position at zoom 15. The bounds update below is issued
        // afterwards and takes over from it.
        try {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            val padding = (height / 2)
            lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "18.55691613")
            lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.79318655")
            val cu: CameraUpdate =
                CameraUpdateFactory.newLatLngZoom(LatLng(lat.toDouble(), lng.toDouble()), 15f)
            mMap?.animateCamera(cu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val line = PolylineOptions()
        line.color(resources.getColor(R.color.colorPrimaryDark))
        line.width(7f)
        line.addAll(polylineArr)
        mMap?.addPolyline(line)
        val boundsBuilder = LatLngBounds.Builder()
        for (i in 0 until (polylineArr.size)) {
            boundsBuilder.include(polylineArr[i])
        }
        // The final camera fits every point of the line with 120 pixels of padding.
        // newLatLngBounds can throw when the map has not been laid out yet, so the call that
        // applies it sits in a try.
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 120)
        try {
            mMap?.animateCamera(cu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mMap?.setBuildingsEnabled(false)

    }


    /**
     * Keeps the map and moves the camera to the stored position at zoom 12, using different
     * fallback strings from drawMarker. It enables controls and gestures, leaves 75 pixels of top
     * padding and routes marker taps to onMarkerClick. It draws no markers itself; they appear on
     * the next drawMarker call.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap!!
        val lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
        val lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")
        val lastLatlng = LatLng(lat.toDouble(), lng.toDouble())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatlng, 12F))
        mMap!!.uiSettings.isZoomControlsEnabled = true
        mMap!!.uiSettings.isAllGesturesEnabled = true
        mMap!!.uiSettings.isMyLocationButtonEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = true
            mMap!!.setPadding(0, 75, 0, 0);
        mMap!!.setOnMarkerClickListener(this)
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

    }

    // Toggles the info window, then shows the site's card with its status for the current
    // work type; markers tagged "me" or "" hide the card instead.
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker!!.isInfoWindowShown) {
            marker.hideInfoWindow()
        } else {
            marker.showInfoWindow()
        }
        if (marker.tag!!.equals("me") || marker.tag!!.equals("") || marker.tag!!.equals(null))
        {
            (mView?.findViewById<View>(R.id.fragment_survey_list_cv_main) as CardView?)?.visibility = View.GONE
            return false
        }
        (mView?.findViewById<View>(R.id.fragment_survey_list_cv_main) as CardView?)?.visibility = View.VISIBLE
        (mView?.findViewById<View>(R.id.fragment_survey_list_txt_benf_name) as TextView?)?.text = siteInfoDataMap?.get(Integer.parseInt(marker.tag.toString()))?.benfName
        (mView?.findViewById<View>(R.id.fragment_survey_list_txt_address) as TextView?)?.text = siteInfoDataMap?.get(Integer.parseInt(marker.tag.toString()))?.address
        (mView?.findViewById<View>(R.id.fragment_survey_list_txt_adhar) as TextView?)?.text = context!!.resources.getString(R.string.aadhar)+ " " + siteInfoDataMap?.get(Integer.parseInt(marker.tag.toString()))?.aadharNo
        // The tag is parsed back into the row's index in siteInfoDataMap. drawMarker sets the
        // markers and that list in the same pass, so the index stays matched until the next
        // redraw.
        selected_pos = Integer.parseInt(marker.tag.toString())

        // Work types 1 to 3, and work type 0 on tab 0, show the hold, under-process or verified
        // state, with the button visible only for an unverified row that is not on hold. Work
        // types 4 to 6, and work type 0 on other tabs, show the button labelled survey only when
        // jsrInspStatus is "1". Returning false also leaves the map's default marker handling in
        // place.
        when {
            work_type.equals("0") -> if (selectedTab == 0) {
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.text = context!!.resources.getString(R.string.hold_heading_txt)
                if (siteInfoDataMap?.get(selected_pos)?.isOnHold.equals("Y")) {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.jsr_on_hold_site_electricity)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
                } else if ( siteInfoDataMap?.get(selected_pos)?.verificationStatus.equals("")
                ) {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.under_process_for_verification)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.VISIBLE
                } else {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.verified)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.success_green_color))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
                }
            } else if (siteInfoDataMap?.get(selected_pos)?.jsrInspStatus.equals("1")) {
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.jsr_verified)
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.text = context!!.resources.getString(R.string.survey)
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.VISIBLE
            } else {
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.not_jsr_inspect)
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.success_green_color))
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
            }
            work_type.equals("1") || work_type.equals("2") || work_type.equals("3") -> {
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.text = context!!.resources.getString(R.string.hold_heading_txt)
                if (siteInfoDataMap?.get(selected_pos)?.isOnHold.equals("Y")) {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.jsr_on_hold_site_electricity)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
                } else if ( siteInfoDataMap?.get(selected_pos)?.verificationStatus.equals("")
                ) {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.under_process_for_verification)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.VISIBLE
                } else {
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.verified)
                    (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.success_green_color))
                    (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
                }
            }
            work_type.equals("4") || work_type.equals("5") || work_type.equals("6") -> if (siteInfoDataMap?.get(selected_pos)?.jsrInspStatus.equals("1")) {
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.jsr_verified)
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.inspection_on_hold_red))
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.text = context!!.resources.getString(R.string.survey)
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.VISIBLE
            } else {
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.text = context!!.resources.getString(R.string.not_jsr_inspect)
                (mView?.findViewById<View>(R.id.fragment_survey_list_txt_status) as TextView?)?.setTextColor(context!!.resources.getColor(R.color.success_green_color))
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.visibility = View.GONE
            }

        }
        return false
    }

    /**
     * Clears the callback's earlier updates, then asks for high-accuracy updates at the intervals
     * below, delivered on the calling thread's looper. Without fine or coarse permission nothing
     * is requested, and no prompt is shown here. The callback unregisters itself after it handles
     * a result.
     */
    protected fun createLocationRequest() {
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        mLocationRequest = LocationRequest()

        mLocationRequest!!.setInterval((10 * 1000).toLong())        // 10 seconds, in milliseconds

        mLocationRequest!!.setFastestInterval((5 * 1000).toLong()) // 5 seconds, in milliseconds
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {
            mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())

        }

    }
    /**
     * Builds a client auto-managed by the activity under client id 0, then connects it; a
     * connection leads to onConnected. enableAutoManage allows one client per id in an activity,
     * so building again while an earlier client is still managed throws IllegalStateException,
     * which is caught and logged.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        LE(TAG,"onclicke:create view before buildGoogleApiClient")
        LE(TAG, "buildGoogleApiClient")
        try {
            mGoogleApiClient = GoogleApiClient.Builder(mContext!!).enableAutoManage(activity!!, 0, this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
            try {
                mGoogleApiClient!!.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LE(TAG, "__Location error buildAPI$e")
        }

        LE(TAG,"onclicke:create view after buildGoogleApiClient")
    }

    /**
     * Needs a connected client. A disconnected one is told to connect, and onConnected then comes
     * back here through checkPermissions. With fine permission it checks the location settings. On
     * SUCCESS it stores the last known location and redraws, or starts updates when there is none.
     * On RESOLUTION_REQUIRED it shows the system dialog. Other status codes, and a missing
     * permission, end without action.
     */
    @SuppressLint("RestrictedApi")
    private fun getMyLocation() {
        LE(TAG, "getMyLocation in")
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LE(TAG, "getMyLocation isConnected")
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) === PackageManager.PERMISSION_GRANTED) {
                    // The value read here is replaced inside the settings callback before anything
                    // uses it.
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                    val locationRequest = LocationRequest()
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                    // setAlwaysShow(true) asks the settings dialog to appear without a "never"
                    // choice.
                    builder.setAlwaysShow(true)
                    val result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
                    result.setResultCallback { result ->
                        val status = result.status
                        when (status.statusCode) {
                            LocationSettingsStatusCodes.SUCCESS -> try {
                                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) === PackageManager.PERMISSION_GRANTED) {
                                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                                    if (mylocation == null) {
                                        // With no last location, fresh updates are requested; the
                                        // location callback then stores the first fix and redraws.
                                        createLocationRequest()
                                        LE(TAG, "getMyLocation location::null")
                                    } else {
                                        ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + mylocation!!.latitude)
                                        ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + mylocation!!.longitude)
                                        drawMarker()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                // The answer to the dialog goes to the activity under
                                // REQUEST_CHECK_SETTINGS_GPS. A failure to start the dialog is
                                // ignored.
                                status.startResolutionForResult(activity!!, REQUEST_CHECK_SETTINGS_GPS)
                            } catch (e: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }
                        }

                    }

                }
            } else
                mGoogleApiClient!!.connect()

        }
    }

    /**
     * Reacts only to its own request code and looks only at the first permission, checking its
     * current state instead of reading grantResults. Trace: a first denial comes with a rationale,
     * so isFirstTime becomes true. The next denial without a rationale just clears it. Any later
     * denial without a rationale shows a dialog whose button opens this app's settings page. A
     * grant calls getMyLocation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LE(TAG, "location permission:$requestCode")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> if (grantResults.size > 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])) {
                    LE("denied", permissions[0])
                    isFirstTime = true
                } else if (ContextCompat.checkSelfPermission(activity!!, permissions[0]) === PackageManager.PERMISSION_GRANTED) {
                    LE("allowed", permissions[0])
                    getMyLocation()
                } else if (isFirstTime) {
                    isFirstTime = false
                } else {
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(resources.getString(R.string.location_permission_message))
                    builder.setCancelable(false)
                    builder.setNeutralButton(resources.getString(R.string.Ok)) { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity!!.packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, 101)
                    }
                    builder.show()

                }
            }
        }
    }

    /**
     * Each successful connection, the one getMyLocation asks for included, checks the permission
     * again and so leads into getMyLocation or a permission prompt.
     */
    override fun onConnected(bundle: Bundle?) {
        LE(TAG, "onConnected")
        checkPermissions()
    }
    /**
     * Asks for fine location when it is missing; otherwise goes straight to getMyLocation. Any
     * exception, such as a detached activity hitting !!, is logged.
     */
    private fun checkPermissions() {
        LE(TAG, "checkPermissions")
        try {
            val locationPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            val listPermissionsNeeded = ArrayList<String>()
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)

                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(activity!!, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
                }
            } else {
                LE(TAG, "getMyLocation")
                getMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConnectionSuspended(i: Int) {

    }

    /**
     * Left empty: a failed connection changes nothing, so the stored coordinates and markers stay
     * as they were until a later connection succeeds.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}//end class
