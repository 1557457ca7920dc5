package com.garlaren.acquisition.view.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils

/**
 * Survey report screen: holds the survey state and handles location updates,
 * the Google API client and the fragment lifecycle.
 */
class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick, ISurveyReportView {

    companion object {
        /**
         * Shared by every instance through the companion; being lateinit, reading it before it is
         * assigned throws UninitializedPropertyAccessException.
         */
        lateinit var handlerRefresh: Handler
    }

    private  var upload_id: Long? = null
    private var mView: View? = null
    internal lateinit var mContext: Context
    private var mFragment: SurveyReportFragment? = null


    private var mISurveyReportPresenter: SurveyReportPresenterImpl? = null

    var surveyReportTitleAdapter: SurveyReportTitleListAdapter? = null


    /**
     * Read-only view of mGoogleApiClient, so callers outside cannot replace the client. It is null
     * until the client is built.
     */
    val MGoogleApiClient: GoogleApiClient?

        get() = mGoogleApiClient


    private var workData: List<SubmittedSurveyData>? = null

    private var str_discrebuncy = ""

    private var is_network = ""
    private var is_mscdcl = ""
    private var is_scheme = ""
    private var is_irrigtion = ""
    private var is_ag_connection = ""


    private var str_network = ""
    private var str_irrigation = ""
    private var str_ag_connection = ""



    private var locationChanged = false


    private var photo_0 = ""
    private var photo_1 = ""
    private var photo_2 = ""
    private var photo_3 = ""
    private var photo_4 = ""
    private var photo_5 = ""
    private var photo_6 = ""
    private var croppedFilePath: String? = null
    private var upload_copy = ""
    private var photo_officer = ""
    private var photo_benf = ""
    private var photo_se = ""


    internal var scheme_id = ""
    internal var param_id = ""


    private var user_type = ""

    private var village_id = "0"
    private var site_id = ""
    private var dist_id = "0"
    private var taluka_id = "0"
    private var pada_id = "0"

    private var benf_name = ""
    private var se_name = ""
    private var mobile = ""
    private var address = ""

    private var report_type = ""

    private var cast = ""
    private var is_tahasil_selected = false
    private val arrPhotoPaths = ArrayList<String>()
    private val arrPhotoPathsUri = ArrayList<Uri>()
    private var profilePicPath = ""

    private var status = "0"

    private var isFirstTime = false
    internal var TAG = "SurveyReportFragment"

    var lat: String = "0.0"
    var lng: String = "0.0"

    private var mylocation: Location? = null
    private var mGoogleApiClient: GoogleApiClient? = null

    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    private val REQUEST_CHECK_SETTINGS_GPS = 1
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 2
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    private var arrDistrict: List<District>? = null
    private var arrTaluka: List<Taluka>? = null
    private var arrVillage: List<Village>? = null
    private var arrPada : List<Pada>? = null

    // Requests the current location once when the location providers change
    private val gpsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LTU.LE(TAG, "location gps change")
            if (intent.action!!.equals("android.location.PROVIDERS_CHANGED")) {
                LTU.LE(TAG, "location gps change success")
                // The flag is set before the call, so repeated provider-change broadcasts do not
                // start another location request.
                if (!locationChanged) {
                    locationChanged = true
                    getMyLocation()
                }
            }
        }
    }

    fun set_tahasil_selected(is_tahasil_selected: Boolean) {
        this.is_tahasil_selected = is_tahasil_selected
    }


    override fun onStart() {
        super.onStart()
        LTU.LE(TAG, "survey::  onStart")

    }

    override fun onStop() {
        super.onStop()
        LTU.LE(TAG, "survey::  onstop")
        // All three teardown steps share one try block. If an earlier step throws, for example on
        // a null client or a detached activity, the later steps are skipped and the error is
        // swallowed.
        try {
            mGoogleApiClient!!.stopAutoManage(activity!!)
            mGoogleApiClient!!.disconnect()
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        } catch (e: Exception) {

        }

    }

    override fun onPause() {
        super.onPause()
        LTU.LE(TAG, "survey::  onpause")
        // Unlike onStop, this leaves the fused location updates registered; they are removed only
        // in onStop.
        try {
            mGoogleApiClient!!.stopAutoManage(activity!!)
            mGoogleApiClient!!.disconnect()
        } catch (e: Exception) {

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_survey_report, container, false)
        LTU.LE(TAG, "survey::  onCreateView")
        mFragment = this

        LTU.LE(TAG, "survey::  before initializeUI")
        initializeUI()
        LTU.LE(TAG, "survey::  initializeUI")
        LTU.LE(TAG, "survey:: setAdapter")

        // The client is built after the UI is set up, so any views it touches already exist.
        buildGoogleApiClient()
        GetHandler()
        LTU.LE(TAG, "survey::  onCreate end")
        // mContext is lateinit, so it must be assigned before this line runs or this line throws.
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

            if (bundle != null) {
                // A missing scheme_id falls back to "0", and a missing user_type is treated as
                // "new".
                scheme_id = bundle.getString("scheme_id", "0")
                user_type = bundle.getString("user_type", "new")

                // Only non-"new" users carry existing site details; for "new" users these fields
                // keep their empty defaults.
                if(!user_type.equals("new")){
                    site_id = bundle.getString("site_id","")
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


}
