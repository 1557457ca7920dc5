/*
 * Runs a survey screen: district, taluka, village and pada spinners filled from local SugarRecord
 * tables lead either to sending the pada answers at once or to a parameter form. Every picture or
 * signature follows one path: a click stores a slot code under ACU.SURVEY_IMG, which setImage
 * reads to place the new file. Saving writes a SubmittedSurveyData row, uploads one pending row
 * through SurveyReportPresenterImpl and sets a repeating alarm. Replies return through the
 * ISurveyReportView callbacks, matched by upload_id and padaSent, while the location clients keep
 * one fix in preferences.
 */
package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.scheme_list_new.SurveyParam
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.VU
import com.garlaren.acquisition.utils.image_crop.Constants
import com.garlaren.acquisition.utils.image_crop.ImageCropActivity
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.service.UploadAlarmReceiver
import com.garlaren.dairyqrcode.view.fragments.ViewPDFFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.orm.SugarRecord
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Survey report screen: holds the survey state and handles location updates,
 * the Google API client and the fragment lifecycle.
 *
 * Survey entry screen. It cascades the district, taluka, village and pada spinners, keeps a
 * location fix, and collects the yes/no answers and signature mode used by the survey.
 *
 * Collects a survey for the selected district, taluka, village and pada, and stores it locally as
 * a SubmittedSurveyData row.
 *
 * Fills district and tahsil spinners from local tables, restoring saved choices, and sends pending
 * survey records to the server one at a time.
 *
 * Survey report screen: fills the village and pada spinners from local SugarRecord tables, lets
 * the user tick network operators and uploads pada rows not yet sent.
 */
class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick, ISurveyReportView {

    /**
     * handlerRefresh sits in the companion so code holding no instance can reach it. GetHandler()
     * reassigns it on every onCreateView, so it holds the object built for the most recently
     * created view of any SurveyReportFragment.
     */
    companion object {
        /**
         * Shared by every instance through the companion; being lateinit, reading it before it is
         * assigned throws UninitializedPropertyAccessException.
         */
        // Shared handler, set by GetHandler()
        lateinit var handlerRefresh: Handler
    }

    /**
     * Id of the SubmittedSurveyData row handed to the presenter by the last uploadDataToserver
     * call, null until the first upload. onSubmitWorkSuccess looks the row up by this id, so each
     * reply is tied to whichever row was sent most recently.
     */
    private  var upload_id: Long? = null
    /**
     * Root view from onCreateView. Most methods reach widgets through it with !!, so they may only
     * run after onCreateView has inflated the layout.
     */
    private var mView: View? = null
    /**
     * Copied from context at the start of initializeUI and null until then; preferences, toasts,
     * adapters and dialogs throughout take it, several with !!.
     */
    var mContext: Context? = null
    private var mFragment: SurveyReportFragment? = null


    /**
     * Created in initializeUI with this fragment as its view, so the presenter's results come back
     * through onSubmitWorkSuccess, onSubmitWorkError, onUpdatePadaSuccess and onUpdatePadaError
     * below.
     */
    private var mISurveyReportPresenter: SurveyReportPresenterImpl? = null

    /**
     * Built only inside the block setAdapter posts to the view. onActivityResult and setImage call
     * notifyDataSetChanged on it with !!, so those paths need the parameter form to have been
     * opened first.
     */
    var surveyReportTitleAdapter: SurveyReportTitleListAdapter? = null


    /**
     * Read-only access to mGoogleApiClient for other classes; it is null until
     * buildGoogleApiClient succeeds.
     */
    val MGoogleApiClient: GoogleApiClient?

        get() = mGoogleApiClient


    /**
     * Result of the latest SubmittedSurveyData query. uploadDataToserver fills it with the pending
     * rows, and onSubmitWorkSuccess overwrites it with the single row matching upload_id before
     * flagging that row.
     */
    private var workData: List<SubmittedSurveyData>? = null
    // The pada rows in the last status request, the ones its success reply flags.
    private var padaSent: List<Pada>? = null

    /**
     * Written into SubmittedSurveyData.discrepancy by saveSurveyReport; no code here changes it
     * from "".
     */
    private var str_discrebuncy = ""

    /**
     * Each answer flag is "" until its radio group reports a choice, then "Y" or "N". The
     * start-survey click refuses to go on while is_mscdcl or is_scheme is "", and validateInputs
     * refuses a non-inspection report while is_network is "".
     */
    private var is_network = ""
    private var is_mscdcl = ""
    private var is_scheme = ""
    private var is_irrigtion = ""
    private var is_ag_connection = ""


    /**
     * Comma-joined operator names built by dialogChoseNetwork, for example "A,B" after OK with two
     * boxes ticked. Answering no to the network question resets it to "", and saveSurveyReport
     * stores it as networkSims.
     */
    private var str_network: String? = ""
    private var str_irrigation = ""
    private var str_ag_connection = ""



    /**
     * Latch for gpsReceiver: once a provider change has triggered getMyLocation, later broadcasts
     * are ignored for the life of this instance.
     */
    private var locationChanged = false


    /**
     * File paths of chosen images, "" meaning none yet. photo_0 belongs to the form parameter
     * named by param_id and is mirrored into param_datum; at least one of photo_1 to photo_3 is
     * needed by validateInputs, and photo_1 to photo_6 are saved on the row.
     */
    private var photo_0 = ""
    private var photo_1 = ""
    private var photo_2 = ""
    private var photo_3 = ""
    private var photo_4 = ""
    private var photo_5 = ""
    private var photo_6 = ""
    /**
     * Path of the newest image: read from ACU.CROP_IMAGE_PATH after a crop, or set by saveFile for
     * a drawn signature.
     */
    private var croppedFilePath: String? = null
    /**
     * Image for slot "10"; validateInputs requires it only when report_type is "inspection".
     */
    private var upload_copy = ""
    /**
     * Slot "4" signature for the officer, which validateInputs requires. photo_benf (slot "5") and
     * photo_se (slot "6") follow the same pattern, and switching the signature mode clears
     * photo_benf.
     */
    private var photo_officer = ""
    private var photo_benf = ""//photo
    private var photo_se = ""


    /**
     * Scheme from the arguments, "0" when absent. It filters the param_datum, survey_param and
     * pada queries and is saved on every survey row.
     */
    internal var scheme_id = ""
    /**
     * Parameter whose picture or document is being chosen; set by onImageClick or onImagePickClick
     * and used as the key when setImage slot "0" or the PDF result updates param_datum and
     * verification_data.
     */
    internal var param_id = ""


    /**
     * "new" by default; any other value makes onCreate also read site, report type and beneficiary
     * fields from the arguments.
     */
    private var user_type = ""

    /**
     * Each id stays "0" until its spinner reports a selection. After that it holds the selected
     * item's id, even for the placeholder row.
     * The location ids use "0" to mean nothing is selected. The start-survey checks depend on that
     * sentinel.
     * "0" is the default district and taluka passed to the title adapter when no real id is set.
     */
    private var village_id: String? = "0"
    /**
     * Stays "" for new users, since onCreate reads site_id only for other user types; it is saved
     * as siteId and sent with the upload.
     */
    private var site_id = ""
    private var dist_id: String? = "0"
    private var taluka_id: String? = "0"
    private var pada_id: String? = "0"

    /**
     * Filled from the arguments only for users other than "new"; the saved row takes the
     * beneficiary name from the form's EditText, not from these fields.
     */
    private var benf_name = ""
    private var se_name = ""
    private var mobile = ""
    private var address = ""

    /**
     * "inspection" shows the inspection and upload-copy views, makes validateInputs ask for
     * upload_copy instead of a network answer, and is passed to the title adapter and saved as
     * reportType.
     */
    private var report_type = ""

    private var cast = ""
    private var is_tahasil_selected = false
    /**
     * Paths of cropped images collected in onActivityResult. arrPhotoPathsUri is handed to both
     * pickers as their preselected files.
     */
    private val arrPhotoPaths = ArrayList<String>()
    private val arrPhotoPathsUri = ArrayList<Uri>()
    /**
     * Last path passed to setImage, which reads it back through this.profilePicPath for the slot
     * it fills.
     */
    private var profilePicPath = ""

    private var status = "0"

    /**
     * Set when the system says a rationale should be shown for the location permission; the next
     * plain denial then clears it instead of opening the settings dialog.
     */
    private var isFirstTime = false
    internal var TAG = "SurveyReportFragment"

    /**
     * Kept as strings because they are stored in and read from preferences as strings.
     * These stay "0.0" until the first location update stores and reads back real coordinates.
     */
    var lat: String = "0.0"
    var lng: String = "0.0"

    /**
     * Latest fix from getLastLocation or onLocationChanged; it is null when the client has no
     * cached location.
     */
    private var mylocation: Location? = null
    /**
     * Built by buildGoogleApiClient with enableAutoManage; onPause and onStop both stop
     * auto-management and disconnect it.
     */
    private var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Null until createLocationRequest first runs; onStart takes a non-null value as the sign that
     * updates had been requested and asks for them again.
     */
    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    /**
     * Passed to startResolutionForResult when the location settings need a user resolution.
     */
    private val REQUEST_CHECK_SETTINGS_GPS = 1
    /**
     * Request code of the fine-location permission request in checkPermissions;
     * onRequestPermissionsResult branches on it.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 2
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    /**
     * Branch of onActivityResult that reads a "status" extra and compares it with the stored QR
     * code.
     */
    private val RELOAD_FRAG_CODE = 101

    /**
     * Backing lists of the four spinners. Index 0 of each is a placeholder with id "0", so spinner
     * position p maps straight to list[p] in the selection listeners.
     */
    private var arrDistrict: MutableList<District>? = null
    private var arrTaluka: MutableList<Taluka>? = null
    private var arrVillage: MutableList<Village>? = null
    private var arrPada: MutableList<Pada>? = null

    // Requests the current location once when the location providers change
    private val gpsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LTU.LE(TAG, "location gps change")
            // The receiver is registered in initializeUI with a filter for
            // PROVIDERS_CHANGED_ACTION, so this string comparison accepts the same broadcasts the
            // filter lets through.
            if (intent.action!!.equals("android.location.PROVIDERS_CHANGED")) {
                LTU.LE(TAG, "location gps change success")
                if (!locationChanged) {
                    locationChanged = true
                    getMyLocation()
                }
            }
        }
    }

    /**
     * Lets code outside the class set the flag; saveSurveyReport also sets it to true itself
     * before testing it.
     */
    fun set_tahasil_selected(is_tahasil_selected: Boolean) {
        this.is_tahasil_selected = is_tahasil_selected
    }


    override fun onStart() {
        super.onStart()
        LTU.LE(TAG, "survey::  onStart")
        // Location updates that onStop removed are asked for again.
        if (mLocationRequest != null) createLocationRequest()
    }

    override fun onStop() {
        super.onStop()
        LTU.LE(TAG, "survey::  onstop")
        // The client teardown and the removal of location updates each have their own try, so a
        // client that onPause already stopped, or a null one, cannot keep the updates registered.
        // Errors are swallowed.
        try {
            mGoogleApiClient!!.stopAutoManage(activity!!)
            mGoogleApiClient!!.disconnect()
        } catch (e: Exception) {

        }
        try {
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        } catch (e: Exception) {

        }

    }

    override fun onPause() {
        super.onPause()
        LTU.LE(TAG, "survey::  onpause")
        // onStop repeats this teardown; any exception from either call, including a null client or
        // activity, is caught and ignored here.
        try {
            mGoogleApiClient!!.stopAutoManage(activity!!)
            mGoogleApiClient!!.disconnect()
        } catch (e: Exception) {

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_survey_report, container, false)
        LTU.LE(TAG, "survey::  onCreateView")
        mFragment = this

        LTU.LE(TAG, "survey::  before initializeUI")
        // initializeUI must follow the inflate, since it reads widgets from mView, and must
        // precede buildGoogleApiClient, which builds the client from the mContext that
        // initializeUI assigns.
        initializeUI()
        LTU.LE(TAG, "survey::  initializeUI")
        LTU.LE(TAG, "survey:: setAdapter")

        buildGoogleApiClient()
        // Replaces the shared handlerRefresh with one built for this instance.
        GetHandler()
        LTU.LE(TAG, "survey::  onCreate end")
        Utils.stopProgress(mContext)
        return mView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LTU.LE(TAG, "survey::  onActivityCreated")


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LTU.LE(TAG, "survey::  onCreate")
        try {
            val bundle = this.arguments

            // onCreate runs before onCreateView, so report_type and scheme_id are already set when
            // initializeUI decides which views to show.
            if (bundle != null) {
                scheme_id = bundle.getString("scheme_id", "0")
                user_type = bundle.getString("user_type", "new")

                // With user_type "new" the site and beneficiary fields keep their "" defaults.
                if(!user_type.equals("new")){
                    site_id = bundle.getString("site_id","")
                    report_type = bundle.getString("report_type", "")
                    benf_name = bundle.getString("benf_name","")
                    mobile = bundle.getString("mobile", "")
                    address = bundle.getString("address", "")
                    cast = bundle.getString("cast", "")
                }

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }



    private fun initializeUI() {
        mContext = context
        mISurveyReportPresenter = SurveyReportPresenterImpl(this)
        val editText = mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)
        val _name = ACU.MySP.getSPString(mContext, ACU.USER_NAME, "")
        // The officer name is prefilled from the stored ACU.USER_NAME; validateInputs still
        // rejects the form if the user clears it.
        editText!!.setText(_name)

        val imageView = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_img_toolbar_back)
        imageView?.setOnClickListener(this)

        val textView = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_submit)
        textView?.setOnClickListener(this)
        // From here on, provider changes reach gpsReceiver, which may call getMyLocation before
        // the Google API client has been built; getMyLocation does nothing while the client is
        // null.
        mContext!!.registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))


        val imageView1 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo1)
        imageView1?.setOnClickListener(this)
        val imageView2 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo2)
        imageView2?.setOnClickListener(this)
        val imageView3 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo3)
        imageView3?.setOnClickListener(this)
        val imageView4 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo4)
        imageView4?.setOnClickListener(this)
        val imageView5 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo5)
        imageView5?.setOnClickListener(this)
        val imageView6 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_photo6)
        imageView6?.setOnClickListener(this)
        val imageView7 = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_upload_copy)
        imageView7?.setOnClickListener(this)


        val textView3 = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey)
        textView3?.setOnClickListener(this)



        val img_sign = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_officer_sign)
        img_sign?.setOnClickListener(this)
        val img_benf_sign = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_benf_sign)
        img_benf_sign?.setOnClickListener(this)
        val img_thumb_photo = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_img_thumb_photo)
        img_thumb_photo?.setOnClickListener(this)
        val ll_thumb_photo = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
        ll_thumb_photo?.setOnClickListener(this)
        val img_se_sign = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_iv_se_sign)
        img_se_sign?.setOnClickListener(this)

        var scheme_name = ACU.MySP.getSPString(mContext, ACU.SCHEME_NAME, "")
        var txt_scheme = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_scheme)
        txt_scheme.text = scheme_name

        var ll_details_text = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_basic_details_text)
        ll_details_text.visibility = View.GONE

        var ll_details_edit = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_basic_details_edit)
        ll_details_edit.visibility = View.GONE

        var txt_work_update = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_work_update)
        txt_work_update.visibility = View.GONE
        var cv_work_update = mView!!.findViewById<CardView>(R.id.fragment_survey_report_cv_work_update)
        cv_work_update.visibility = View.VISIBLE

        resources.getStringArray(R.array.array_cast_list)

        var txt_submit = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_submit)
        txt_submit?.text = mContext!!.resources.getString(R.string.btn_submit_survey)

        var ll_ver = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_verification_remark)
        ll_ver.visibility = View.GONE

        // Shows the last fix stored in preferences, or the default pair when none was stored,
        // until a new fix arrives.
        lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
        lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")

        var txt_lat_lng = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
        txt_lat_lng?.text = lat + ", " + lng

        var txt_location = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
        // Geocoder failures are caught inside getCompleteAddressString, which then returns "", so
        // the address label can be empty while the coordinates show.
        txt_location?.text = getCompleteAddressString(lat.toDouble(), lng.toDouble())
        txt_submit?.text = mContext!!.resources.getString(R.string.btn_submit_survey)

        var toolbar_name = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_toolbar_name)
        toolbar_name?.text = mContext!!.resources.getString(R.string.survey_report)

        var ll_inspec = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_inspection)
        ll_inspec.visibility = View.GONE

        var cv_upload_copy = mView!!.findViewById<CardView>(R.id.fragment_survey_report_cv_upload_copy)
        cv_upload_copy.visibility = View.GONE
        // An inspection needs the upload copy (validateInputs), so its views are shown for it.
        if (report_type == "inspection") { ll_inspec.visibility = View.VISIBLE; cv_upload_copy.visibility = View.VISIBLE }

        // The fused client and this callback are created here but receive updates only after
        // createLocationRequest registers the callback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)

                try {
                    LTU.LE(TAG, "MyLocation location:callback")

                    // These locals shadow the lat and lng fields. The fields are set below,
                    // through this@SurveyReportFragment, from the stored fix.
                    val lat = locationResult.lastLocation.latitude
                    val lng = locationResult.lastLocation.longitude

                    LTU.LE(TAG, "Location:"+lat+","+lng)

                    // Stored first and read back, so the fields match the preference strings
                    // exactly; saveSurveyReport later copies the ACCURACY value onto the survey
                    // row.
                    ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + lat)
                    ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + lng)
                    ACU.MySP.setSPString(mContext, ACU.ACCURACY, "" + locationResult.lastLocation.accuracy)

                    this@SurveyReportFragment.lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
                    this@SurveyReportFragment.lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")

                    var txt_lat_lng = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
                    txt_lat_lng?.text = "" + this@SurveyReportFragment.lat + ", " + this@SurveyReportFragment.lng
                    var txt_location = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
                    txt_location?.text = "" + getCompleteAddressString(this@SurveyReportFragment.lat.toDouble(), this@SurveyReportFragment.lng.toDouble())

                    try {
                        LTU.LE(TAG, "getMyLocation isConnected" + mylocation!!.latitude.toString() + "," + mylocation!!.longitude.toString())
                    } catch (e: java.lang.Exception) {
                    }
                    // Only one fix is needed, so stop the updates here
                    mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Every switch to yes reopens the operator dialog, which starts by clearing str_network;
        // switching to no clears it too.
        val rg_network = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_network)!!
        rg_network.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "option " + option + group.getCheckedRadioButtonId())

                var rb_network_yes = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_network_yes)
                if (rb_network_yes!!.isChecked()) {
                    is_network = "Y"
                    //dialogue select network
                    dialogChoseNetwork()
                } else {
                    str_network = ""
                    is_network = "N"
                }

            }
        })

        // Checked before the listener below is attached, so this initial choice does not run it
        // and photo_benf keeps its "" default.
        var rb_scan = mView!!.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scan)
        rb_scan?.isChecked = true
        val rg_sign = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_sign)!!
        rg_sign.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "option " + option + group.getCheckedRadioButtonId())

                var rb_scan = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scan)
                // In both modes photo_benf is cleared and the placeholder restored, so an image
                // captured in one mode is not kept after switching to the other.
                if (rb_scan!!.isChecked()) {

                    var ll_thumb_scan = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_scan)
                    ll_thumb_scan?.visibility = View.VISIBLE

                    var ll_thumb_photo = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
                    ll_thumb_photo?.visibility = View.GONE

                    photo_benf = ""

                    var iv_benf_sign = mView?.findViewById<ImageView>(R.id.fragment_survey_report_iv_benf_sign)
                    iv_benf_sign!!.setImageDrawable(mContext!!.resources.getDrawable(R.mipmap.placeholder_sign))
                } else {

                    var ll_thumb_scan = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_scan)
                    ll_thumb_scan?.visibility = View.GONE

                    var ll_thumb_photo = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
                    ll_thumb_photo?.visibility = View.VISIBLE

                    photo_benf = ""

                    var img_thumb_photo = mView?.findViewById<ImageView>(R.id.fragment_survey_report_img_thumb_photo)
                    img_thumb_photo!!.setImageDrawable(mContext!!.resources.getDrawable(R.mipmap.placeholder_photo))
                }

            }
        })


        // The adapter and its restored selection are set before the listener is attached; the
        // spinner reports its selection once laid out, which starts the taluka, village and pada
        // cascade from the saved district.
        setDistrictAdapter()
        val sp_select_district: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district)


        sp_select_district?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Trace for the placeholder: position 0 gives dist_id "0", nothing is saved, and
            // setTalukaAdapter("0") leaves only the taluka placeholder, which in turn empties the
            // village and pada lists. A real choice is saved under SELECTED_DISTRICT for the next
            // visit.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                dist_id = arrDistrict!!.get(position).districtId
                if (position != 0)
                    ACU.MySP.setSPString(mContext, ACU.SELECTED_DISTRICT, dist_id)

                setTalukaAdapter(dist_id!!)
            }
        }


        val sp_select_tahsil: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil)
        sp_select_tahsil?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Same pattern one level down: the taluka choice is saved unless it is the
            // placeholder, and setVillageAdapter rebuilds the village list for it.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                taluka_id = arrTaluka!!.get(position).talukaId
                if (position != 0)
                    ACU.MySP.setSPString(mContext, ACU.SELECTED_TALUKA, taluka_id)

                setVillageAdapter(taluka_id!!)
            }
        }


        val sp_select_village: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_village)
        sp_select_village?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // The village choice is saved unless it is the placeholder, and setPadaAdapter reloads
            // the padas of that village; the new pada adapter starts on its placeholder.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                village_id = arrVillage!!.get(position).villageId
                if (position != 0)
                    ACU.MySP.setSPString(mContext, ACU.SELECTED_VILLAGE, village_id)

                setPadaAdapter(village_id!!)
            }
        }


        val sp_select_pada: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada)
        sp_select_pada?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Position 0 zeroes the counters and hides the start button and the two question
            // groups. Otherwise completed = workCount minus pendingCount: workCount "10" and
            // pendingCount "4" show "6"; a non-numeric count is caught and leaves the previous
            // completed text.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                pada_id = arrPada!!.get(position).padaId
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_allocated).text = "0"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_pending).text = "0"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_completed).text = "0"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_scheme).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_mscdcl).visibility = View.GONE

                } else {
                    ACU.MySP.setSPString(mContext, ACU.SELECTED_PADA, pada_id)
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_allocated).text = arrPada!!.get(position).workCount
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_pending).text = arrPada!!.get(position).pendingCount
                    try {
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_completed).text = "" + (arrPada!!.get(position).workCount!!.toInt() - arrPada!!.get(position).pendingCount!!.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_scheme).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_mscdcl).visibility = View.VISIBLE

                    // When setChecked changes the checked button it fires the rg_mscdcl and
                    // rg_scheme listeners below, so stored answers also set is_mscdcl, is_scheme
                    // and the start button label. A value other than "Y" or "N" leaves the radios
                    // and the flags as they were.
                    if (arrPada!!.get(position).isMsedcl.equals("Y")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_yes).setChecked(true)
                    } else if (arrPada!!.get(position).isMsedcl.equals("N")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_no).setChecked(true)
                    }

                    if (arrPada!!.get(position).isScheme.equals("Y")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_yes).setChecked(true)
                    } else if (arrPada!!.get(position).isScheme.equals("N")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_no).setChecked(true)
                    }
                }
            }
        }


        val rg_mscdcl = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_mscdcl)!!
        rg_mscdcl.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "mscdcl " + option + group.getCheckedRadioButtonId())

                // The label chosen here is what the start-survey click reads: yes shows
                // start_survey, while no shows btn_submit only when is_scheme is already "N".
                // Answering no and then yes shows start_survey again.
                var rb_mscdcl_yes = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_yes)
                if (rb_mscdcl_yes!!.isChecked()) {
                    is_mscdcl = "Y"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(R.string.start_survey)
                } else {
                    is_mscdcl = "N"
                    if (is_scheme.equals("N"))
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(R.string.btn_submit)
                }
            }
        })

        val rg_scheme = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_scheme)!!
        rg_scheme.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "mscdcl " + option + group.getCheckedRadioButtonId())

                var rb_scheme_yes = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_yes)
                // Mirror of the is_mscdcl handler: the submit label appears only once both answers
                // are "N".
                if (rb_scheme_yes!!.isChecked()) {
                    is_scheme = "Y"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(R.string.start_survey)
                } else {
                    is_scheme = "N"
                    if (is_mscdcl.equals("N"))
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(R.string.btn_submit)
                }
            }
        })
    }


    override fun onClick(v: View) {

        // Slot codes written to ACU.SURVEY_IMG before each picker or signature dialog: photos 1 to
        // 3 use "1" to "3", the officer "4", the beneficiary signature or thumb "5", the se
        // signature "6", photos 4 to 6 use "7" to "9" and the upload copy "10". setImage reads the
        // code back when the file arrives.
        when (v.getId()) {

            R.id.fragment_survey_report_img_thumb_photo -> {
                LTU.LE(TAG, "thumbscan")
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())
            }

            R.id.fragment_survey_report_ll_thumb_photo -> {
                LTU.LE(TAG, "q thumbscan")
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())
            }

            R.id.fragment_survey_report_iv_benf_sign -> {
                Utils.hideKeyboard(requireActivity())

                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                showSignatureDialog()
            }

            R.id.fragment_survey_report_iv_officer_sign -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "4")
                showSignatureDialog()
            }
            R.id.fragment_survey_report_iv_photo1 -> {
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "1")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())

            }
            R.id.fragment_survey_report_iv_photo2 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "2")
                callImagePicker()
            }
            R.id.fragment_survey_report_iv_photo3 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "3")
                callImagePicker()
            }
            R.id.fragment_survey_report_iv_photo4 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "7")
                callImagePicker()
            }
            R.id.fragment_survey_report_iv_photo5 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "8")
                callImagePicker()
            }
            R.id.fragment_survey_report_iv_photo6 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "9")
                callImagePicker()
            }
            R.id.fragment_survey_report_iv_se_sign -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "6")
                showSignatureDialog()
            }

            R.id.fragment_survey_report_iv_upload_copy -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "10")
                callImagePicker()
            }

            R.id.fragment_survey_report_img_toolbar_back -> {
                Utils.hideKeyboard(requireActivity())
                // Returns to the previous entry of the fragment back stack.
                fragmentManager!!.popBackStack()
            }
            R.id.fragment_survey_report_txt_submit -> {
                // Nothing is saved unless every validateInputs check passes; the survey is then
                // stored with status "1" and an empty remark.
                if (validateInputs()) {
                    saveSurveyReport("1", "")
                }

            }

            R.id.fragment_survey_report_txt_start_survey -> {
                // Each missing level stops at its own message, checked from district down to pada;
                // "0" is the placeholder id the spinner listeners copy in.
                if (dist_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_district))
                    return
                }
                if (taluka_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_taluka))
                    return
                }
                if (village_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_village))
                    return
                }

                if (pada_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_pada))
                    return
                }
                if (is_mscdcl != "" && is_scheme != "") {
                    var start_survey: TextView = requireView().findViewById(R.id.fragment_survey_report_txt_start_survey)

                    // Compares the label with the literal "Submit", shown from btn_submit when
                    // both answers are "N". That path stores the answers on the pada row, flags it
                    // is_upload '0', resets the pada spinner and uploads every pending pada; any
                    // other label opens the parameter form instead.
                    if (start_survey.text.toString() == "Submit") {
                        LTU.TOAST_L(mContext, "Submited")
                        // SugarRecord.findWithQuery runs an UPDATE here; the returned list is
                        // ignored.
                        SugarRecord.findWithQuery<Pada>(Pada::class.java, "update pada set is_msedcl=?,is_scheme=?,is_upload='0' where pada_id=? and scheme_id=?", is_mscdcl, is_scheme, pada_id.toString(), scheme_id.toString())
                        // Selecting the placeholder hides the question groups and zeroes the
                        // counters through the pada listener.
                        requireView().findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).setSelection(0)
                        uploadPadaDataToserver()
                    } else {
                        // Opens the form: setAdapter loads the parameters for scheme_id and stops
                        // the progress after a second, while the selection area is hidden and the
                        // form and submit areas are shown.
                        Utils.showProgress(mContext)
                        setAdapter()
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_submit)).visibility = View.VISIBLE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_survey)).visibility = View.VISIBLE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_selection)).visibility = View.GONE
                    }


                } else {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_mscdcl))
                }


            }

        }
    }

    private fun saveSurveyReport(status: String, remark: String) {

        Utils.hideKeyboard(requireActivity())
        var flag: Boolean = true
        var title: String = ""
        is_tahasil_selected = true
        if (is_tahasil_selected) {
            var surveyData = JSONObject()
            var verificationData = JSONObject()

            // Walks the scheme's param_datum rows, adding each to both JSON objects keyed by
            // lablePrefix before the required-field check, so the objects also hold the failing
            // field when the loop breaks; they are saved only when no field failed.
            for (paramDatum: ParamDatum in SugarRecord.findWithQuery<ParamDatum>(ParamDatum::class.java, "SELECT * FROM param_datum where scheme_id=?", scheme_id.toString())) {

                var is_Disc = "0"
                if (paramDatum.optType == "5") {
                    is_Disc = "1"
                }

                // Example: labelValue "abc", optType "3", isDisc "N" gives "abc__0__N"; with
                // optType "5" the middle part becomes "1". Verification values take the form
                // verified@isVerifiedField__comment.
                surveyData.put(paramDatum.lablePrefix, paramDatum.labelValue + "__" + is_Disc + "__" + paramDatum.isDisc)
                verificationData.put(paramDatum.lablePrefix, paramDatum.verified + "@" + paramDatum.isVerifiedField + "__" + paramDatum.comment)

                // Stop at the first required field that was left empty
                if (paramDatum.optType != "5" && paramDatum.labelValue == "" && paramDatum.isValidate == "Y") {
                    title = paramDatum.paramTitle!!
                    flag = false
                    break
                }

                // This check sits outside any try, so a taluka field with a null value ends the
                // save with a NullPointerException that reaches onClick before any row is written.
                if (paramDatum.lablePrefix == "taluka" && paramDatum.labelValue == null) {
                    throw NullPointerException()
                }
            }
            LTU.LE(TAG, "surveyData:d:" + surveyData.toString())
            LTU.LE(TAG, "surveyData:d:" + verificationData.toString())
            if (flag) {
                try {

                    // The row copies the current form: the coordinates and address as last shown,
                    // the stored accuracy, and every image path, "" where none was chosen.
                    var submittedSurveyData = SubmittedSurveyData()
                    submittedSurveyData.schemeId = scheme_id
                    submittedSurveyData.siteId = site_id
                    submittedSurveyData.districtId = dist_id
                    submittedSurveyData.verificationData = verificationData.toString()
                    submittedSurveyData.surveyData = surveyData.toString()
                    submittedSurveyData.officerName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)).text.toString()
                    submittedSurveyData.officerSign = photo_officer
                    submittedSurveyData.benefName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name)).text.toString()
                    submittedSurveyData.benefRelation = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_relation)).text.toString()
                    submittedSurveyData.benefSign = photo_benf
                    submittedSurveyData.seName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_se_name)).text.toString()
                    submittedSurveyData.seSign = photo_se
                    submittedSurveyData.siteLatLong = (mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)).text.toString()
                    submittedSurveyData.accuracy = ACU.MySP.getSPString(mContext, ACU.ACCURACY, "0.0")
                    submittedSurveyData.siteAddress = (mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)).text.toString()
                    submittedSurveyData.photo1 = photo_1
                    submittedSurveyData.photo1Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo1)).text.toString()
                    submittedSurveyData.photo2Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo2)).text.toString()
                    submittedSurveyData.photo3Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo3)).text.toString()
                    submittedSurveyData.photo2 = photo_2
                    submittedSurveyData.photo3 = photo_3
                    submittedSurveyData.photo4 = photo_4
                    submittedSurveyData.photo5 = photo_5
                    submittedSurveyData.photo6 = photo_6
                    // "0" marks the row for uploadDataToserver; onSubmitWorkSuccess turns it to
                    // "1".
                    submittedSurveyData.isUpload = "0"
                    submittedSurveyData.surveyTime = "" + DTU.getCurrentDateTimeStamp(DTU.YMD_HMS)
                    submittedSurveyData.discrepancy = str_discrebuncy
                    submittedSurveyData.verificationRemark = remark
                    submittedSurveyData.surveyStatus = status
                    submittedSurveyData.isNetworkAvail = is_network
                    submittedSurveyData.networkSims = str_network
                    // isApprove and approveComment repeat the status and remark passed in, "1" and
                    // "" from the submit button.
                    submittedSurveyData.isApprove = status
                    submittedSurveyData.approveComment = remark
                    submittedSurveyData.reportType = report_type
                    submittedSurveyData.uploadCopy = upload_copy
                    submittedSurveyData.save()

                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle(resources.getString(R.string.success))
                    builder.setMessage(resources.getString(R.string.survey_saved_successfully))
                    builder.setCancelable(false)
                    // Yes is the only button and the dialog cannot be cancelled, so this handler
                    // is the one way back to the selection view. It clears label_value in every
                    // param_datum row, of every scheme, before the next survey.
                    builder.setPositiveButton(resources.getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                        SugarRecord.findWithQuery<ParamDatum>(ParamDatum::class.java, "update param_datum set label_value=''")

                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_submit)).visibility = View.GONE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_survey)).visibility = View.GONE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_selection)).visibility = View.VISIBLE
                        try {
                            var pending_count: TextView = requireView().findViewById(R.id.fragment_survey_report_txt_pending)


                            // The pending counter on screen is decremented and written to the pada
                            // row, for example "4" becomes 3. A non-numeric label throws, is
                            // caught and skips the update and the list reload, while scheduleAlarm
                            // below still runs.
                            var p_count = pending_count.text.toString().toInt() - 1
                            SugarRecord.findWithQuery<Pada>(Pada::class.java, "update pada set pending_count=? where scheme_id=? and pada_id=?", p_count.toString(), scheme_id.toString(), pada_id.toString())
                            // setPadaAdapter replaces the spinner adapter, so the pada list comes
                            // back with the new pending count and its placeholder selected.
                            setPadaAdapter(village_id!!)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Sends one pending row now and sets the repeating alarm.
                        scheduleAlarm()

                        requireView().findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).setSelection(0)
                    })
                    builder.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                LTU.TOAST_L(mContext, title + " " + resources.getString(R.string.not_filled))
            }
        }


    }


    private fun scheduleAlarm() {
        // The first pending row is sent now, without waiting for the alarm's first trigger.
        uploadDataToserver()

        val alarmIntent = Intent(mContext, UploadAlarmReceiver::class.java)

        // The same request code and intent give the same PendingIntent on every call, so the
        // cancel below removes the schedule an earlier save set and one repeating alarm remains.
        val pendingIntent = PendingIntent.getBroadcast(mContext, 12345, alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        val firstMillis = System.currentTimeMillis()
        val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val delayMillis = 30 * 60 * 1000  // 30 minute = 1800 second


        // First parameter is the type: RTC_WAKEUP tries to wake up and uses the UTC time.
        alarmManager.cancel(pendingIntent)

        // Inexact repeating lets the system shift triggers, so the 1,800,000 ms period (30 * 60 *
        // 1000) is approximate; the first trigger is due at once.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, delayMillis.toLong(), pendingIntent) //  repeat every 1/2 hour

    }


    private fun validateInputs(): Boolean {
        // Checks run in a fixed order and the first failure shows its message and returns false;
        // only the two name fields also shake and turn their hint red.
        val anim_shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)

        // At least one of the first three photos is needed; photos 4 to 6 are optional.
        if (photo_1 == "" && photo_2 == "" && photo_3 == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_upload_photos_error))
            return false
        }

        if (VU.isEmpty(mView!!.findViewById(R.id.fragment_survey_report_edt_officer_name))) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_empty_officer_name))
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name).startAnimation(anim_shake)
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name).setHintTextColor(resources.getColor(R.color.color_red))
            return false
        }
        // Filled by a drawn signature through slot "4".
        if (photo_officer == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_officer_photo_empty))
            return false
        }

        if (VU.isEmpty(mView!!.findViewById(R.id.fragment_survey_report_edt_benf_name))) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_empty_benf_name))
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name).startAnimation(anim_shake)
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name).setHintTextColor(resources.getColor(R.color.color_red))
            return false
        }
        // Filled in either sign mode through slot "5", and cleared whenever the mode changes.
        if (photo_benf == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_benf_photo_empty))
            return false
        }

        // Inspection reports need the upload copy and skip the network question; other reports
        // need the network answer.
        if (report_type == "inspection") {
            if (upload_copy == "") {
                LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_upload_photo_empty))
                return false
            }
        } else {
            if (is_network == "") {
                LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_select_network))
                return false
            }
        }

        return true
    }


    /**
     * The chosen file comes back to onActivityResult with FilePickerConst.REQUEST_CODE_PHOTO, and
     * its destination is whatever slot code ACU.SURVEY_IMG holds when setImage finally reads it.
     */
    internal fun callImagePicker() {
        try {
            FilePickerBuilder.instance.setMaxCount(1) //optional
                    .setSelectedFiles(arrPhotoPathsUri) //optional
                    .setActivityTheme(R.style.droidninjaTheme) //optional
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .pickPhoto(this)
        } catch (e: Exception) {
            e.printStackTrace()
            LTU.TOAST_L(mContext, "couldn't open your camera")
        }

    }

    /**
     * Picks one document with the camera disabled; the result comes back with request code 235 and
     * is stored as photo_0 for the current param_id.
     */
    internal fun callPdfPicker() {
        try {
            FilePickerBuilder.instance.setMaxCount(1) //optional
                    .setSelectedFiles(arrPhotoPathsUri) //optional
                    .setActivityTheme(R.style.droidninjaTheme) //optional
                    .enableVideoPicker(false)
                    .enableCameraSupport(false)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableDocSupport(true)
                    .enableImagePicker(false)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .pickFile(this, 235)
        } catch (e: Exception) {
            e.printStackTrace()
            LTU.TOAST_L(mContext, "couldn't open your camera")
        }

    }


    private fun setAdapter() {
        LTU.LE(TAG, "survey::  before")
        if (mView != null) {
            // Posted to the view's queue so the query and adapter build run after the current
            // click handler returns.
            mView!!.post {
                LTU.LE(TAG, "survey::  start")
                val surveyParamTitleArrayList = SugarRecord.findWithQuery(SurveyParam::class.java,
                        "SELECT * FROM survey_param where scheme_id=?", scheme_id)

                LTU.LE(TAG, "survey::adapter::  before title call" + surveyParamTitleArrayList.size)
                LTU.LE(TAG, "survey::adapter::  before title call" + surveyParamTitleArrayList.get(0).schemeId)

                // qry is only logged; the adapter receives the survey_param rows loaded above.
                val qry = "SELECT * FROM survey_param_title where scheme_id=" + scheme_id
                LTU.LE(TAG, qry)
                // dist_id and taluka_id here are the spinner selections the start-survey checks
                // have just accepted.
                surveyReportTitleAdapter = SurveyReportTitleListAdapter(this@SurveyReportFragment, mContext, surveyParamTitleArrayList, report_type, dist_id, taluka_id)
                mView?.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)!!.layoutManager = LinearLayoutManager(mContext)
                mView?.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)!!.adapter = surveyReportTitleAdapter

                LTU.LE(TAG, "survey::  end")
            }
        }
        LTU.LE(TAG, "survey::  after")

        // The progress shown by the start-survey click is stopped after a fixed second, whether or
        // not the posted block has finished.
        Handler().postDelayed({
            Utils.stopProgress(mContext)
            LTU.LE(TAG, "survey::  postdelay")
        }, 1000)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LTU.LE(TAG, "code:" + requestCode + "," + resultCode)
        // Stage one of the picture path: the picker result is checked by extension and passed to
        // ImageCropActivity; stage two, request code 4, reads the cropped path and hands it to
        // setImage.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                val sarrPhotoPaths: ArrayList<Uri>? = data!!.getParcelableArrayListExtra("SELECTED_PHOTOS")
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPhotoPaths?.size)
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPhotoPaths?.get(0))
                // A Uri that cannot be resolved gives "", which fails the extension test below.
                var strSavedPath = ContentUriUtils.getFilePath(mContext!!, sarrPhotoPaths?.get(0)!!) ?: ""
                LTU.LE(TAG, "@strSavedPath:" + strSavedPath)
                // A substring test on the path: "/x/a.jpg" passes, "/x/a.PNG" and "/x/a.webp" are
                // rejected with a toast, and any path holding ".jpg" somewhere passes.
                if (!strSavedPath!!.contains(".png") && !strSavedPath.contains(".jpg") && !strSavedPath.contains(".jpeg") && !strSavedPath.contains(".JPG") && !strSavedPath.contains(".JPEG")) {
                    LTU.LE(TAG, "@strSavedPath:else")
                    LTU.TOAST_L(mContext, "Invalid file format!")
                } else {
                    LTU.LE(TAG, "@strSavedPath:in")

                    // Hand the picked image to the cropper; the result comes back with request code 4
                    val intent = Intent(mContext, ImageCropActivity::class.java)
                    intent.data = Uri.fromFile(File(strSavedPath))
                    startActivityForResult(intent, 4)

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LTU.LE(TAG, "cancel cature")
            }
        } else if (requestCode == 4 && ACU.MySP.getSPString(mContext!!, ACU.CROP_IMAGE_PATH, "") != "") {
            croppedFilePath = ACU.MySP.getSPString(mContext!!, ACU.CROP_IMAGE_PATH, "")
            // A cancelled or failed crop leaves the path empty, and this branch is then skipped.
            if (croppedFilePath != "") {
                arrPhotoPaths.add(croppedFilePath!!)
            }

            Log.d("croppedFilePath@@@", croppedFilePath!!)
            setImage(croppedFilePath!!)

        } else if (requestCode == 235) {
            if (resultCode == Activity.RESULT_OK) {
                val sarrPdfPaths: ArrayList<Uri>? = data!!.getParcelableArrayListExtra("SELECTED_DOCS")
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPdfPaths?.size)
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPdfPaths?.get(0))
                val strSavedPath = ContentUriUtils.getFilePath(mContext!!, sarrPdfPaths?.get(0)!!) ?: ""
                if (!strSavedPath!!.contains(".pdf") && !strSavedPath.contains(".PDF")) {
                    LTU.LE(TAG, "@strSavedPath:else")
                    LTU.TOAST_L(mContext, resources.getString(R.string.invalid_file_format));
                } else {
                    LTU.LE(TAG, "@strSavedPath:in")
                    val file = File(strSavedPath)
                    val size = isFileAtMost5MB(file)
                    LTU.LE("size::", "size:$size")
                    if (isFileAtMost5MB(file)) {
                        val paramId = param_id
                        val schemeId = scheme_id
                        SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_disc='N' where param_id=? and scheme_id=?", paramId, schemeId)
                        photo_0 = strSavedPath
                        LTU.LE("surveyReport", "path:$photo_0")

                        val strValue = photo_0
                        val paramId2 = param_id
                        val schemeId2 = scheme_id
                        SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", strValue, paramId2, schemeId2)

                        val strValue2 = photo_0
                        val paramId4 = param_id
                        val schemeId4 = scheme_id
                        SugarRecord.findWithQuery(ParamDatum_::class.java, "update verification_data set param_value=? where param_id=? and scheme_id=?", strValue2, paramId4, schemeId4)
                        surveyReportTitleAdapter!!.notifyDataSetChanged()
                    } else {
                        LTU.TOAST_L(mContext, resources.getString(R.string.err_max_limit))
                    }

                }
                LTU.LE(TAG, "sarrPdfPaths: " + arrPhotoPaths)
            }
        } else if (requestCode == RELOAD_FRAG_CODE) {
            // Result of a code scan for the selected parameter. A match sets is_selected 1 and
            // comment "Checked" on the verification_data row keyed by the stored param, scheme and
            // site ids; a mismatch writes 0 and "", as does any result other than OK.
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                var status: String? = null
                if (extras != null) {
                    status = extras.getString("status")
                }
                LTU.LE(TAG, "code_frag:$status")
               LTU.LE(TAG,"code_frag: update verification_data set param_value='$status' where scheme_id='"+ACU.MySP.getSPString(mContext,ACU.SELECTED_SCHEME_ID,"")+"' and param_id='"+ACU.MySP.getSPString(mContext,ACU.SELECTED_PARAM_ID,"")+"' and site_id='"+ACU.MySP.getSPString(context,ACU.SITE_ID,"")+"'")
                var comment = ""
                // The scanned code must match the QR code stored for the selected parameter
                val updateRecS = if (status.equals(
                        ACU.MySP.getSPString(
                            mContext,
                            ACU.SELECTED_QRCODE,
                            ""
                        ), false
                    )
                ) {
                    comment= "Checked"
                    LTU.TOAST_L(context, context?.resources?.getString(R.string.qr_matched))
                    1
                } else {
                    comment = ""
                    LTU.TOAST_L(context, context?.resources?.getString(R.string.qr_unmatched))
                    0
                }
                LTU.LE("surveyReport","updateRecS:$updateRecS")
                val paramIds2 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds2 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId22 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "update verification_data set is_selected=?,comment=? "+" where param_id=? and scheme_id=? and site_id=?", updateRecS.toString(), comment, paramIds2, schemeIds2, siteId22)

                val paramIds3 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds3 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId33 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                // The result of this select is not used; only the update above changes data.
                SugarRecord.findWithQuery( ParamDatum_::class.java, "select * from verification_data where param_id=? and scheme_id=? and site_id=?", paramIds3, schemeIds3, siteId33)

                surveyReportTitleAdapter!!.notifyDataSetChanged()
            } else {
                LTU.LE("surveyReport", "updateRecS:0")


                val paramIds4 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds4 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId44 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "update verification_data set is_selected='0',comment=''  where param_id=? and scheme_id=? and site_id=?", paramIds4, schemeIds4, siteId44)

                val paramIds5 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds5 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId55 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "select * from verification_data where param_id=? and scheme_id=? and site_id=?", paramIds5, schemeIds5, siteId55)
                surveyReportTitleAdapter!!.notifyDataSetChanged()
            }
        }

    }
    private fun isFileAtMost5MB(file: File): Boolean {
        val size = file.length().toString()
        val i : Int =size.toInt()
        LTU.LE("size::", "size:$size,$i")
        // The limit is inclusive: 5,000,000 bytes passes and 5,000,001 fails.
        if(i>5000000){
            return false
        }
        return true
    }


    private fun setImage(profilePicPath: String) {
        // decodeFile returns null for a file it cannot decode; that null bitmap is still passed to
        // Utils.loadImage below.
        val profilePicBitmap =
            BitmapFactory.decodeFile(profilePicPath)
        LTU.LE(TAG, "profilePicBitmap" + profilePicBitmap)
        this.profilePicPath = profilePicPath
        LTU.LE(TAG, "profilePicPath" + this.profilePicPath)
        // Slot code set by the last click; a code not listed below only updates profilePicPath.
        val img_cnt = MySP.getSPString(mContext, ACU.SURVEY_IMG, "");
        // Slot "0" is a form parameter: its path goes into param_datum and verification_data for
        // param_id, is_disc is set to 'N', and the adapter redraws instead of an ImageView being
        // loaded here.
        if (img_cnt == "0") {
            photo_0 = this.profilePicPath
            SugarRecord.findWithQuery(
                ParamDatum::class.java,
                "update param_datum set is_disc='N' where param_id=? and scheme_id=?",
                param_id, scheme_id
            )
            LTU.LE("surveyReport", "updateRecS:$photo_0")
            SugarRecord.findWithQuery(
                ParamDatum::class.java,
                "update param_datum set label_value=? where param_id=? and scheme_id=?",
                photo_0, param_id, scheme_id
            )
            SugarRecord.findWithQuery(
                ParamDatum_::class.java,
                "update verification_data set param_value=? where param_id=? and scheme_id=?",
                photo_0, param_id, scheme_id
            )
            // Reads the updated row back for logging.
            val updateRecS = SugarRecord.findWithQuery(
                SchemeParams::class.java,
                "select * from param_datum where param_id=? and scheme_id=?",
                param_id, scheme_id
            )
            LTU.LE("surveyReport", "updateRecS:" + updateRecS.size)
            LTU.LE("surveyReport", "updateRecS:" + updateRecS[0].labelValue)
            surveyReportTitleAdapter!!.notifyDataSetChanged()
        } else if ("1" == img_cnt) {
            photo_1 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo1)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo1)?.requestFocus()
        } else if ("2" == img_cnt) {
            photo_2 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo2)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo2)?.requestFocus()
        } else if ("3" == img_cnt) {
            photo_3 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo3)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo3)?.requestFocus()
        } else if ("4" == img_cnt) {
            photo_officer = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_officer_sign)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)
                ?.requestFocus()
        } else if ("5" == img_cnt) {
            // The visible layout tells which sign mode is active: the thumb-photo area in photo
            // mode, the signature image in scan mode. photo_benf is set in both cases.
            val ll_thumb_photo = view!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
            if(ll_thumb_photo.visibility == View.VISIBLE)
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_img_thumb_photo)!!
            )
            else
                Utils.loadImage(
                    mContext,
                    profilePicBitmap,
                    mView?.findViewById(R.id.fragment_survey_report_iv_benf_sign)!!
                )
            photo_benf = this.profilePicPath
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name)?.requestFocus()
        } else if ("6" == img_cnt) {
            photo_se = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_se_sign)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_se_name)?.requestFocus()
        } else if ("7" == img_cnt) {
            photo_4 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo4)!!
            )
        } else if ("8" == img_cnt) {
            photo_5 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo5)!!
            )
        } else if ("9" == img_cnt) {
            photo_6 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo6)!!
            )
        } else if ("10" == img_cnt) {
            upload_copy = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_upload_copy)!!
            )
        }
    }

    private fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String {
        val addressfin: String
        var add = ""
        val geocoder = Geocoder(
            mContext,
            Locale.getDefault()
        )
        try {
            // Asks for at most one address and joins all its lines with newlines, trimmed at the
            // end. No result or any exception leaves "", since addresses[0] on an empty list
            // throws inside the try.
            val addresses =
                geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress =
                    addresses[0]
                val strReturnedAddress =
                    StringBuilder("")
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(
                        returnedAddress.getAddressLine(
                            i
                        )
                    ).append("\n")
                }
                add = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LTU.LE(TAG, "Address:" + add.trim() + ";")
        // The default latitude maps to a fixed state-level address
        addressfin = if(LATITUDE==19.7515) "Maharashtra, India"
            else add.trim()
        return addressfin
    }


    @Synchronized
    protected fun buildGoogleApiClient() {

        LTU.LE(TAG, "buildGoogleApiClient")
        try {

            // enableAutoManage ties connect and disconnect to the activity; connect is also called
            // directly, and onConnected then runs checkPermissions, which leads to getMyLocation.
            // Any failure while building is caught and logged by the outer try.
            mGoogleApiClient =
                GoogleApiClient.Builder(mContext!!)
                    .enableAutoManage(activity!!, 0, this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build()
            try {
                mGoogleApiClient!!.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LTU.LE(TAG, "__Location error buildAPI$ex")
        }
    }


    override fun onConnected(bundle: Bundle?) {
        LTU.LE(TAG, "location onConnected")
        checkPermissions()
    }


    override fun onConnectionSuspended(i: Int) {
        // Only logged; no reconnect is started here.
        LTU.LE(TAG, "location onConnectionSuspended")
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        // Only logged; the screen then keeps the stored or default coordinates.
        LTU.LE(TAG, "location onConnectionFailed")
    }

    private fun checkPermissions() {
        LTU.LE(TAG, "checkPermissions")
        try {
            // Only fine location is checked and requested; with it granted getMyLocation runs at
            // once.
            val permissionLocation =
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            val listPermissionsNeeded =
                java.util.ArrayList<String>()
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
                if (!listPermissionsNeeded.isEmpty()) {
                    // The answer arrives in onRequestPermissionsResult under
                    // REQUEST_ID_MULTIPLE_PERMISSIONS.
                    ActivityCompat.requestPermissions(
                        activity!!,
                        listPermissionsNeeded.toTypedArray(),
                        REQUEST_ID_MULTIPLE_PERMISSIONS
                    )
                }
            } else {
                LTU.LE(TAG, "getMyLocation")
                getMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(p0: Location) {
        try {
            LTU.LE(TAG, "Location:onlocationchanged")
            // Same store-and-read-back as the fused callback, without removing any updates.
            mylocation = p0
            if (mylocation == null)
                return
            else {

                val latitude = mylocation!!.latitude
                val longitude = mylocation!!.longitude

                LTU.LE(TAG, "Location:$latitude,$longitude")
                MySP.setSPString(mContext, ACU.CURR_LAT, "" + latitude)
                MySP.setSPString(mContext, ACU.CURR_LONG, "" + longitude)
                MySP.setSPString(mContext, ACU.ACCURACY, "" + mylocation!!.accuracy)
                lat = MySP.getSPString(
                    mContext,
                    ACU.CURR_LAT,
                    "19.7515"
                );
                lng = MySP.getSPString(
                    mContext,
                    ACU.CURR_LONG,
                    "73.8567"
                );
                mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
                    ?.setText(lat + ", " + lng)
                mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
                    ?.setText(
                        getCompleteAddressString(
                            lat.toDouble(),
                            lng.toDouble()
                        )
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            LTU.LE(
                TAG,
                "getMyLocation isConnected" + mylocation!!.latitude.toString() + "," + mylocation!!.longitude.toString()
            )
        } catch (ignore: Exception) {
        }
    }

    override fun onStatusChanged(provider: String, i: Int, bundle: Bundle?) {
        TODO("not implemented")
    }

    override fun onProviderEnabled(provider: String) {
        TODO("not implemented")
    }

    override fun onProviderDisabled(provider: String) {
        TODO("not implemented")
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        LTU.LE(TAG, "location permission:" + requestCode.toString())
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                if (grantResults.isNotEmpty()) {
                    // Three outcomes: the system wants a rationale, which only sets isFirstTime;
                    // the permission is now granted, which fetches the location; or it is denied
                    // without rationale, which opens a dialog leading to the app's settings page
                    // unless isFirstTime absorbs this one denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!,
                            permissions[0]
                        )
                    ) {
                        LTU.LE("denied", permissions[0])
                        isFirstTime = true
                    } else if (ActivityCompat.checkSelfPermission(
                            activity!!,
                            permissions[0]
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        LTU.LE("allowed", permissions[0])
                        getMyLocation()
                    } else {
                        if (isFirstTime) {
                            isFirstTime = false
                        } else {
                            val cu_dialog = AlertDialog.Builder(activity)
                            cu_dialog.setMessage(resources.getString(R.string.txt_gps))
                            cu_dialog.setCancelable(false)
                            cu_dialog.setNeutralButton(
                                resources.getString(R.string.open_setting)
                            ) { _, _ ->
                                val i =
                                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri: Uri = Uri.fromParts(
                                    "package",
                                    activity!!.packageName, null
                                )
                                i.data = uri
                                startActivityForResult(i, 0x65)
                            }
                            cu_dialog.show()
                        }
                    }
                }
            }

            REQUEST_PERMISSIONS_REQUEST_CODE -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // A storage grant reopens the image picker; a denial only shows a toast.
                        callImagePicker()
                    } else {
                        LTU.TOAST_L(mContext, "Allow permission for storage access!")
                    }
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun getMyLocation() {
        LTU.LE(TAG, "getMyLocation in")
        // Does nothing while the client is null; when it is not connected it calls connect, and
        // onConnected comes back here through checkPermissions.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LTU.LE(TAG, "getMyLocation isConnected")
                val permissionLocation = ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // This first getLastLocation value is replaced in the SUCCESS branch below.
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                    val locationRequest = LocationRequest()
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                    builder.setAlwaysShow(true)
                    // Checks high-accuracy settings: SUCCESS reads the cached fix or, when there
                    // is none, starts updates through createLocationRequest, while
                    // RESOLUTION_REQUIRED shows the system dialog. Other status codes are not
                    // handled.
                    val result = LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient, builder.build()
                    )
                    result.setResultCallback { result ->
                        val status = result.status
                        when (status.statusCode) {
                            LocationSettingsStatusCodes.SUCCESS ->
                                try {
                                    val permission_check =
                                        ContextCompat.checkSelfPermission(
                                            activity!!,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                        )
                                    if (permission_check == PackageManager.PERMISSION_GRANTED) {
                                        mylocation =
                                            LocationServices.FusedLocationApi.getLastLocation(
                                                mGoogleApiClient
                                            )
                                        // No cached fix: updates are requested, and
                                        // mLocationCallback keeps the first result and removes
                                        // itself.
                                        if (mylocation == null) {
                                            LTU.LE(TAG, "getMyLocation location::null")
                                            createLocationRequest()
                                        } else {
                                            ACU.MySP.setSPString(
                                                mContext, ACU.CURR_LAT, "" + mylocation!!.latitude.toString()
                                            )
                                            ACU.MySP.setSPString(
                                                mContext, ACU.CURR_LONG, "" + mylocation!!.longitude.toString()
                                            )
                                            ACU.MySP.setSPString(
                                                mContext, ACU.ACCURACY, "" + mylocation!!.accuracy
                                            )

                                            lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
                                            lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")

                                            mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)?.text =
                                                "$lat, $lng"
                                            mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)?.text =
                                                getCompleteAddressString(lat.toDouble(), lng.toDouble())

                                            try {
                                                LTU.LE(
                                                    TAG,
                                                    "getMyLocation isConnected" + mylocation!!.latitude.toString() + "," + mylocation!!.longitude.toString()
                                                )
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                } catch (se: Exception) {
                                    se.printStackTrace()
                                }

                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                status.startResolutionForResult(
                                    activity as Activity,
                                    REQUEST_CHECK_SETTINGS_GPS
                                )
                            } catch (e: IntentSender.SendIntentException) {
                            }
                        }
                    }
                }
            } else {
                mGoogleApiClient!!.connect()
            }
        }
    }

    override fun onImageClick(paramId: String?, paramValue: String?, type: String?) {

        // Verification mode only views the existing value; any other mode lets the user pick a new
        // picture or document for paramId through slot "0".
        if (ACU.MySP.getSPString(context, ACU.VERIFICATION_ACQUISITION, "") == "verification") {
            LTU.LE(TAG, "paramValue::" + paramValue)
            param_id = paramId!!
            // A value containing "http" goes to ViewPDFFragment directly. A local path goes there
            // too when Utils.extractMimeType reports an image type; other local files get a
            // two-option list.
            if (paramValue!!.contains("http")) {
                // The viewer is added over the dashboard frame and put on the back stack, so back
                // returns here; the cast below needs the host to be MainDashboard.
                val fragment = ViewPDFFragment()
                val b = Bundle()
                b.putString("url", paramValue)
                b.putString("opt_type", type)
                fragment.arguments = b

                (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                    .add(R.id.activity_main_dashboard_fl_frame_layout, fragment).addToBackStack(null).commit()
            } else {
                val mimeType = Utils.extractMimeType(paramValue)
                if (mimeType!!.contains("image")) {
                    val fragment = ViewPDFFragment()
                    val b = Bundle()
                    b.putString("url", paramValue)
                    b.putString("opt_type", type)
                    fragment.arguments = b

                    (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                        .add(R.id.activity_main_dashboard_fl_frame_layout, fragment).addToBackStack(null).commit()
                } else {
                    val options = arrayOfNulls<CharSequence>(2)
                    options[0] = mContext!!.getString(R.string.popup_menu_view_image)
                    options[1] = mContext!!.getString(R.string.popup_menu_view_pdf)
                    val builderC = AlertDialog.Builder(mContext)
                    builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))
                    builderC.setItems(options, ImageClickListener(this, paramValue))
                    builderC.create().show()
                }
            }
        } else {
            Utils.hideKeyboard(requireActivity())
            ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
            // Slot "0" together with param_id makes setImage or the PDF branch store the result on
            // this parameter.
            param_id = paramId!!
            val options = arrayOfNulls<CharSequence>(2)
            options[0] = mContext!!.getString(R.string.take_photo)
            options[1] = mContext!!.getString(R.string.choose_from_gallery)
            val builderC = AlertDialog.Builder(mContext)
            builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))

            builderC.setItems(options, object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Option 0 opens the image picker with camera support and option 1 the
                    // document picker, whose result is handled under request code 235.
                    when (which) {
                        0 -> {
                            callImagePicker()
                        }
                        1 -> {
                            callPdfPicker()
                        }
                    }
                }
            })

            builderC.create().show()
        }
    }

    override fun onImagePickClick(paramId: String?, statusRemark: String?) {
        Utils.hideKeyboard(requireActivity())
        // Same chooser as the acquisition branch of onImageClick, used whatever the verification
        // mode.
        ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
        param_id = paramId!!
        val options = arrayOfNulls<CharSequence>(2)
        options[0] = mContext!!.getString(R.string.take_photo)
        options[1] = mContext!!.getString(R.string.choose_from_gallery)
        val builderC = AlertDialog.Builder(mContext)
        builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))

        builderC.setItems(options, object: DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> {
                        callImagePicker()
                    }
                    1 -> {
                        callPdfPicker()
                    }
                }
            }
        })

        builderC.create().show()
    }

    fun GetHandler() {
        handlerRefresh = GetHandler(this)
    }


    private fun showSignatureDialog() {

        val inflater = layoutInflater
        val signatureView = inflater.inflate(R.layout.dialog_signature, null)
        val dialog = BottomSheetDialog(mContext!!)
        dialog.setContentView(signatureView)
        dialog.setCancelable(true)

        signatureView.findViewById<Button>(R.id.dialog_signature_btn_save).isEnabled = false
        signatureView.findViewById<Button>(R.id.dialog_signature_btn_clear).isEnabled = false

        signatureView.findViewById<Button>(R.id.dialog_signature_btn_save)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Save turns the pad into a bitmap and hands it to saveFile, which passes the
                    // file to setImage under the slot code the click stored ("4", "5" or "6").
                    val signatureBitmap: Bitmap =
                        signatureView.findViewById<SignaturePad>(R.id.dialog_signature_signature_pad).signatureBitmap
                    saveFile(signatureBitmap)
                    dialog.dismiss()
                }
            })
        signatureView.findViewById<Button>(R.id.dialog_signature_btn_clear).setOnClickListener(
            ClearClickListener(
                signatureView
            )
        )

        signatureView.findViewById<com.github.gcacace.signaturepad.views.SignaturePad>(R.id.dialog_signature_signature_pad)
            .setOnSignedListener(
                SignatureListener(signatureView)
            )

        dialog.show()
    }

    private fun saveFile(bmp: Bitmap?) {
        val sdf = SimpleDateFormat("dd-MM-yyyy-hh-mm-ss")
        val currentDate = sdf.format(Date())
        // Names the file by the current millisecond under Constants' BASE_FOLDER_PATH with a
        // ".JPEG" extension, so two saves in the same millisecond would share a name.
        croppedFilePath = Constants.instance!!.BASE_FOLDER_PATH.toString() + "" + System.currentTimeMillis() + ".JPEG"
        var file = File(croppedFilePath)
        try {
            val out = FileOutputStream(file)

            try {
                // JPEG quality 40; a failed compress is caught and leaves whatever was written in
                // the file.
                bmp!!.compress(Bitmap.CompressFormat.JPEG, 40, out)
            } catch (Ex: Exception) {
                Ex.printStackTrace()
            }

            LTU.LE("croppedFilePath@", croppedFilePath!!)
            // Stored as the crop path so a later request-code-4 result reads the newest image
            // path.
            ACU.MySP.setSPString(this.mContext,ACU.CROP_IMAGE_PATH, croppedFilePath)

            out.flush()
            out.close()
            LTU.LE(TAG, ":@:finish::")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // setImage runs even when writing failed, with the path set above.
        setImage(croppedFilePath!!)

    }


    protected fun createLocationRequest() {
        // Any earlier registration of the callback is removed first, so repeated calls keep a
        // single active request.
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)

        mLocationRequest = LocationRequest()
        // Asks for updates every 10,000 ms and no faster than 5,000 ms, though the callback
        // removes itself after its first result.
        mLocationRequest!!.setInterval(10000)
        mLocationRequest!!.setFastestInterval(5000)
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Without either location permission no updates are requested
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Looper.myLooper() delivers results on the calling thread's looper; the callers here are
        // onStart and the settings result callback.
        mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())


    }

    fun setTalukaAdapter(districtId: String) {

        // A districtId of "0" skips the query, leaving only the placeholder.
        var talukaRows: List<Taluka> = emptyList()

        if (!districtId.equals("0")) {
            talukaRows = SugarRecord.findWithQuery(
                Taluka::class.java,
                "SELECT * FROM taluka where district_id=?",
                districtId
            )
        }
        var pos = 0

        // Rebuilt from scratch on each call, so no talukas of a previously chosen district remain.
        arrTaluka = emptyList<Taluka>().toMutableList()
        arrTaluka!!.clear()
        val defaultTaluka = Taluka()
        defaultTaluka.talukaId = "0"
        defaultTaluka.talukaName = resources.getString(R.string.select_tahsil)
        arrTaluka!!.add(defaultTaluka)
        if (talukaRows.size > 0) {
            for (i in talukaRows.indices) {
                arrTaluka!!.add(talukaRows[i])
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_TALUKA, "")
                        .equals(talukaRows[i].talukaId)
                ) {
                    // Index 0 of the spinner list is the "select" placeholder, so a match at
                    // talukaRows[i] sits at i + 1. For example, a saved taluka found at
                    // talukaRows[2] selects position 3. With no match, the placeholder stays
                    // selected. If two rows match, the last one wins.
                    pos = i + 1
                }
            }
        }


        val talukaAdapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrTaluka!!)
        talukaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil).setAdapter(
            talukaAdapter
        )
        // Setting a new adapter and selection makes the spinner report it, which runs the taluka
        // listener and reloads the villages.
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil).setSelection(pos)


    }


    // Marks the uploaded local record as uploaded when the server accepted it or already has it
    override fun onSubmitWorkSuccess(status: Int, mSubmitWorkModel: SubmitWorkModel) {
        try {
            // A status of "success" or one containing lowercase "already" flags the row. The exact
            // text is tested separately because its only "already" starts with a capital A, which
            // contains would miss.
            if (mSubmitWorkModel.result!!.status.equals("success")) {

                // Reloads just the row named by upload_id; saving it with isUpload "1" keeps later
                // uploadDataToserver calls from sending it again. The next pending row is not sent
                // from here; it waits for another save or alarm.
                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                )

                workData!![0].isUpload = "1"
                LTU.LE("MainDashboard", "@@updated::" + workData!![0].save().toString())

            } else if (mSubmitWorkModel.result!!.status!!.equals("Already data has been uploaded for this beneficiary") || mSubmitWorkModel.result!!.status!!.contains(
                    "already"
                )
            ) {

                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                )

                workData!![0].isUpload = "1"
                LTU.LE("MainDashboard", "@@updated::" + workData!![0].save().toString())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun uploadDataToserver() {
        try {
            // Takes the first row the query returns among all rows still at '0'; only that one is
            // sent per call.
            workData = SugarRecord.findWithQuery(
                SubmittedSurveyData::class.java,
                "SELECT * FROM submitted_survey_data where is_upload='0'"
            )

            LTU.LE("MainDashboard", "@@size::" + workData!!.size.toString())

            if (workData!!.size > 0) {
                LTU.LE("MainDashboard", "@@uploading::" + workData!![0].id.toString())

                val submittedSurveyData = workData!![0];

                // Remembered so the reply can find this row.
                upload_id = submittedSurveyData.id

                // Arguments are positional, so their order must match the parameter list of
                // submitWork.
                mISurveyReportPresenter!!.submitWork(
                    submittedSurveyData.schemeId,
                    submittedSurveyData.siteId,
                    submittedSurveyData.districtId,
                    submittedSurveyData.surveyData,
                    submittedSurveyData.officerSign,
                    submittedSurveyData.officerName,
                    submittedSurveyData.benefSign,
                    submittedSurveyData.benefName,
                    submittedSurveyData.siteLatLong,
                    submittedSurveyData.siteAddress,
                    submittedSurveyData.photo1,
                    submittedSurveyData.photo2,
                    submittedSurveyData.photo3,
                    submittedSurveyData.photo4,
                    submittedSurveyData.photo5,
                    submittedSurveyData.photo6,
                    submittedSurveyData.verificationRemark,
                    submittedSurveyData.seName,
                    submittedSurveyData.seSign,
                    submittedSurveyData.photo1Landmark,
                    submittedSurveyData.photo2Landmark,
                    submittedSurveyData.photo3Landmark,
                    submittedSurveyData.verificationData,
                    submittedSurveyData.isNetworkAvail,
                    submittedSurveyData.networkSims,
                    submittedSurveyData.surveyStatus,
                    submittedSurveyData.benefRelation,
                    submittedSurveyData.surveyTime,
                    submittedSurveyData.discrepancy,
                    submittedSurveyData.reportType,
                    submittedSurveyData.isApprove,
                    submittedSurveyData.approveComment,
                    submittedSurveyData.uploadCopy,
                    submittedSurveyData.accuracy
                )


                LTU.LE("MainDashboard", "@@uploading__::" + workData!![0].id.toString())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setDistrictAdapter() {
        // Every district row is listed; the saved SELECTED_DISTRICT picks the initial position as
        // in setTalukaAdapter.
        val districtRows =
            SugarRecord.findWithQuery(District::class.java, "SELECT * FROM district ")
        var pos = 0

        this.arrDistrict = emptyList<District>().toMutableList()
        val defaultDistrict = District()
        defaultDistrict.districtId = "0"
        defaultDistrict.districtName = resources.getString(R.string.select_distict)
        this.arrDistrict!!.add(defaultDistrict)


        if (districtRows.size > 0) {
            for (i in districtRows.indices) {
                this.arrDistrict!!.add(districtRows[i])
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_DISTRICT, "").equals(districtRows[i].districtId)) {
                    // Shifted by one past the placeholder, as for talukas. A saved district at
                    // districtRows[0] selects position 1.
                    pos = i + 1;
                }
            }
        }

        val districtAdapter =
            ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, this.arrDistrict!!)
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district).setAdapter(
            districtAdapter
        )

        // Runs before initializeUI attaches the listener, which then receives this selection when
        // the spinner lays out.
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district).setSelection(pos)
    }


    fun setVillageAdapter(talukaId: String) {
        var arrVillageTmp: MutableList<Village> = ArrayList()
        var selectedVillage: Int = 0
        // Same pattern as setTalukaAdapter: "0" yields only the placeholder, and a saved
        // SELECTED_VILLAGE at arrVillageTmp[i] selects position i + 1, for example index 0 selects
        // 1.
        if (!talukaId.equals("0")) {
            arrVillageTmp = SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", talukaId)
        }
        arrVillage = ArrayList()
        val mVillage = Village()
        mVillage.villageId = "0"
        mVillage.villageName = resources.getString(R.string.lbl_select_village)
        arrVillage!!.add(mVillage)
        if (arrVillageTmp.size > 0) {
            var i = 0
            while (i <= arrVillageTmp.size - 1) {
                arrVillage!!.add(arrVillageTmp[i])
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_VILLAGE, "") == arrVillageTmp[i].villageId) {
                    selectedVillage = i + 1
                }
                i++
            }
        }
        val mVillageAdapter: ArrayAdapter<Village> = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrVillage!!)
        mVillageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_village).adapter = mVillageAdapter
        // Selecting makes the village listener run, which loads the padas.
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_village).setSelection(selectedVillage)

    }

    fun setPadaAdapter(villageId: String) {
        // Unlike the other levels, no saved pada is restored: replacing the adapter leaves the
        // placeholder selected, so after each reload the counters read "0" and the questions stay
        // hidden until the user picks again.
        var padaRows: MutableList<Pada> = ArrayList()
        arrPada = ArrayList()
        if (!villageId.equals("0")) {
            padaRows = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where village_id=?", villageId)
        }

        val defaultPada = Pada()
        defaultPada.padaId = "0"
        defaultPada.padaName = resources.getString(R.string.title_select_pada)
        arrPada!!.add(defaultPada)
        if (padaRows.size > 0) {
            var i = 0
            while (i <= padaRows.size - 1) {
                arrPada!!.add(padaRows[i])
                i++
            }
        }
        val mPadaAdapter: ArrayAdapter<Pada> = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrPada!!)
        mPadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).adapter = mPadaAdapter
    }

    @SuppressLint("MissingPermission")
    private fun dialogChoseNetwork() {

        // Reads the visible cells to pretick operators before showing a multi-choice list of the
        // four names.
        var s = this.context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.lbl_str_note))
        // Cleared so the string is rebuilt from the cells and ticks of this dialog only.
        str_network = ""
        val networks = arrayOf("Airtel", "VI", "Jio", "BSNL")
        val selectedItems = booleanArrayOf(false, false, false, false, false)
        var cellList = s.allCellInfo
        // Preselect the operators whose network codes (MNC) are seen in the visible cells
        for (info in cellList) {

            // GSM and CDMA cells are only logged; WCDMA and LTE cells are matched by their mnc.
            if (info is CellInfoGsm) {
                val gsm = info.cellIdentity

                LTU.LE(TAG, "network::" + "CellIdentityGsm:" + gsm)
            } else if (info is CellInfoWcdma) {
                val wcdma = info.cellIdentity
                LTU.LE(TAG, "network::" + "CellInfoWcdma:" + wcdma)
                val networkCode = wcdma.mnc

                // Three codes tick the second name, and one code each ticks the first, third and
                // fourth; other codes tick nothing. contains keeps each name once in str_network
                // however many cells report it.
                when (networkCode) {
                    27 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                    22 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                    90 -> {
                        selectedItems[0] = true
                        if (!this.str_network!!.contains(networks[0])) {
                            this.str_network = this.str_network + networks[0] + ","
                        }

                    }
                    864 -> {
                        selectedItems[2] = true
                        if (!this.str_network!!.contains(networks[2])) {
                            this.str_network = this.str_network + networks[2] + ","
                        }

                    }
                    66 -> {
                        selectedItems[3] = true
                        if (!this.str_network!!.contains(networks[3])) {
                            this.str_network = this.str_network + networks[3] + ","
                        }

                    }
                    911 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                }


            } else if (info is CellInfoLte) {
                val lte = info.cellIdentity
                LTU.LE(TAG, "network::" + "CellInfoLte:" + lte)
                val networkCode = lte.mnc
                when (networkCode) {
                    27 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }
                    }
                    22 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }
                    }
                    90 -> {
                        selectedItems[0] = true
                        if (!this.str_network!!.contains(networks[0])) {
                            this.str_network = this.str_network + networks[0] + ","
                        }
                    }
                    864 -> {
                        selectedItems[2] = true
                        if (!this.str_network!!.contains(networks[2])) {
                            this.str_network = this.str_network + networks[2] + ","
                        }
                    }
                    66 -> {
                        selectedItems[3] = true
                        if (!this.str_network!!.contains(networks[3])) {
                            this.str_network = this.str_network + networks[3] + ","
                        }

                    }
                    911 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                }

            } else if (info is CellInfoCdma) {
                val cdma = info.cellIdentity
                LTU.LE(TAG, ":" + "network:" + "CellInfoCdma:" + cdma)
            }
        }


        // Ticking appends "name," and unticking removes that text, so "A,B," becomes "B," when the
        // first name is unticked.
        builder.setMultiChoiceItems(networks, selectedItems, object : DialogInterface.OnMultiChoiceClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                if (isChecked) {
                    str_network += networks[which] + ","
                } else {
                    str_network = str_network?.replace(networks[which] + ",", "")
                }
            }
        })

        builder.setPositiveButton(resources.getString(R.string.lbl_ok), object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {

                // Drop the trailing comma
                if ((str_network!!.trim()).length > 0) {
                    // Example: "A,B," becomes "A,B". Cancel keeps str_network as built so far,
                    // trailing comma included.
                    str_network = str_network!!.trim().substring(0, str_network!!.trim().length - 1)
                }

                LTU.LE(TAG, "network::" + str_network)
            }
        })
        builder.setNegativeButton(resources.getString(R.string.lbl_cancle), null)

        val dialog = builder.create()
        dialog.show()


    }


    private fun uploadPadaDataToserver() {
        try {

            // Sends every pada row still at '0', from any village, in one request.
            var padaList = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where is_upload='0'")
            padaSent = padaList
            LTU.LE(TAG, "@@size::" + padaList!!.size)
            if (padaList.size > 0) {

                val mJsonArray = JSONArray()

                var i = 0
                while (i <= padaList.size - 1) {
                    // Each row becomes one object, e.g.
                    // [{"pada_id":"7","is_msedcl":"Y","is_scheme":"N"}] for a single pending row.
                    val mJsonObjectChild = JSONObject();
                    mJsonObjectChild.put("pada_id", padaList[i].padaId)
                    mJsonObjectChild.put("is_msedcl", padaList[i].isMsedcl)
                    mJsonObjectChild.put("is_scheme", padaList[i].isScheme)
                    mJsonArray.put(mJsonObjectChild)
                    i++
                }

                LTU.LE(TAG, "@@array::" + mJsonArray.toString())
                LTU.LE("MainDashboard", "@@uploading::" + padaList[0].id)
                // The scheme id comes from the first pending row and applies to the whole array.
                mISurveyReportPresenter!!.updatePadaStatus("", padaList[0]?.schemeId!!, mJsonArray.toString())

                LTU.LE("MainDashboard", "@@uploading__::" + padaList[0].id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onUpdatePadaSuccess(tag: Int, mUpdatePadaModel: UpdatePadaModel) {
        if (mUpdatePadaModel.result!!.status == "success") {
            // Runs the UPDATE through findWithQuery for each row that was in the request, so a row
            // saved since then stays at '0'.
            for (sent in padaSent!!) SugarRecord.findWithQuery(Pada::class.java, "update pada set is_upload='1' where id=?", sent.id.toString())
            LTU.LE(TAG, "success::" + "updated")
        } else {
            LTU.LE(TAG, "error::" + mUpdatePadaModel.result!!.msg)
        }
    }

    override fun onUpdatePadaError(tag: Int, mErrorModel: ErrorModel) {
        // Error replies are only logged, leaving every sent row pending for the next Submit press.
        LTU.LE(TAG, "error::" + mErrorModel.result!!.msg)
    }

    /**
     * Empty handler: the row keeps is_upload "0", so a later uploadDataToserver picks it again.
     */
    override fun onSubmitWorkError(tag: Int, mErrorModel: ErrorModel) {
    }

}
