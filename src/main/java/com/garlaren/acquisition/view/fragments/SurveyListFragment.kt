package com.garlaren.acquisition.view.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.adapter.SubjectPagerAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListPresenter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.notification_list.Datum
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard

class SurveyListFragment : Fragment(), View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {

    private var global_position: Int? = 0

    companion object {
        /**
         * Shared by every instance of this fragment. Reading it before it has been assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var handlerRefresh: Handler
    }

    var scheme_id: String = ""

    /**
     * A missing key falls back to "0" for scheme_id and work_type and to "" for the names. With no
     * arguments at all, scheme_id keeps its initial "" rather than "0".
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

    override fun onClickView(position: Int) {
        // The !! operators throw if the fragment is detached or either view is missing from the
        // layout. With no list loaded, a null allocated date is passed.
        DTU.showDatePickerDialogWithListner(context!!, 1, mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_date)!!,siteInfoData?.get(position)?.allocatedDate,mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_time)!!)
        // Remembers which row's date was tapped.
        global_position = position

    }

    /**
     * Shows progress before opening the report. Progress is dismissed in onStop.
     */
    override fun onSurveyClick(position: Int) {
        Utils.showProgress(mContext)
        // Both branches pass the same fields. Only report_type differs: "inspection" when
        // jsrInspStatus is "1", "survey" for anything else, including null.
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

            (mContext as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.content_frame, fra).addToBackStack(null).commit()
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

            (mContext as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.content_frame, fra).addToBackStack(null).commit()
            LTU.LE("SurveyReportFragment", "start ")
        }

    }

    /**
     * Unlike onPause, this also removes the location updates.
     */
    override fun onStop() {
        super.onStop()
        Utils.stopProgress(mContext)
        // Any failure here is swallowed, for example a null client or callback, or a detached
        // activity hitting !!. The remaining cleanup calls after the failing one are then skipped.
        try {
            mGoogleApiClient!!.stopAutoManage(this.activity!!)
            mGoogleApiClient!!.disconnect()
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        } catch (e: Exception) {

        }
    }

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
    private var vendor_name: String = ""
    private var district_id: String = "0"
    private var taluka_id: String = "0"
    private var village_id: String = "0"

    internal var TAG: String = "SurveyListFragment"
    internal var mContext: Context? = null
    private var mView: View? = null

    var siteInfoData: MutableList<SiteDatum>? = null
    private var siteInfoDataMap: MutableList<SiteDatum>? = null
    private var notiList: List<Datum>? = null
    private var arrVendor: List<SiteDatum>? = null
    private var arrVillage: List<Village>? = null
    private var mList: ArrayList<String> = ArrayList()

    private var isFirstTime: Boolean = false
    private var selected_pos: Int = 0
    private var selectedTab: Int? = 0
    private var locationChanged: Boolean? = false
    var is_list: Boolean = true

    private val REQUEST_CHECK_SETTINGS_GPS = 1
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 2

    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null


    private var mBenfSurveyListAdapter: BenfSurveyListAdapter? = null
    private var mISurveyListPresenter: ISurveyListPresenter? = null

    //map
    private var mapFragment: SupportMapFragment? = null
    private var mMap: GoogleMap? = null
    var mGoogleApiClient: GoogleApiClient? = null
    private var mylocation: Location? = null
    private var mMarkerArray: MutableList<Marker>? = null

    // Requests the location once after the location providers change
    private val gpsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LTU.LE(TAG, "location gps change")
            // The !! throws if the broadcast carries no action.
            if (intent.action!! == "android.location.PROVIDERS_CHANGED") {
                LTU.LE(TAG, "location gps change success")
                // While locationChanged is true, repeated PROVIDERS_CHANGED broadcasts do not
                // request the location again.
                if (!locationChanged!!) {
                    locationChanged = true
                    getMyLocation()
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching. The returned view is attached by the fragment manager.
        mView = inflater.inflate(R.layout.fragment_survey_list, container, false)
        this.initializeUI()
        this.GetHandler()
        this.createLocationRequest()
        this.buildGoogleApiClient()
        return mView
    }


}//end class
