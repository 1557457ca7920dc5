package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListPresenter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.interfaces.survey_list.SurveyListPresenterImpl
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU

class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    GoogleMap.OnMarkerClickListener, OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {
    private var mView: View? = null
    internal var mContext: Context? = null
    private var work_type = ""

    private var mISurveyListPresenter: ISurveyListPresenter? = null


    private var mapFragment: SupportMapFragment? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    // Wires click and editor listeners, sets initial visibility, and starts the map and location callback.
    private fun initializeUI() {
        mContext = context
        mISurveyListPresenter= SurveyListPresenterImpl(this)
        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_back)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_btn_survey)?.setOnClickListener(this)
        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setOnClickListener(this)
        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_new_benf_survey)?.setOnClickListener(this)
        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.setOnClickListener(this)

        // A TextView marquee scrolls only while the view is selected, so this keeps the
        // bank-details text moving without focus.
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setSelected(true)
        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setOnClickListener(this)
        // The empty default means a missing account number counts as unset, and only then is the
        // marquee shown.
        if (ACU.MySP.getSPString(mContext, ACU.ACC_NO, "").equals(""))
            mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_bank_details_marque)?.setVisibility(View.VISIBLE)


        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.getText().toString())
                    // Focus is cleared and the keyboard hidden after a search so the results are
                    // not covered.
                    mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.clearFocus()
                    val imm: InputMethodManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm?.hideSoftInputFromWindow(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.windowToken, 0)
                    true
                } else
                    false // pass on to other listeners.
            }
        })
        // Subject tabs appear only when work_type is "0". With its initial empty value they start
        // hidden.
        if (work_type.equals("0")) {
            mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.setVisibility(View.VISIBLE)
        } else {
            mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.setVisibility(View.GONE)
        }

        // The first load uses an empty query, the same value an empty search box submits.
        setSurveyListAdapter("")

        setupViewPager()
        // The list is the starting mode, with the map container hidden.
        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.setVisibility(View.VISIBLE);
        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.setVisibility(View.GONE);
        // The cast throws if the child map fragment is absent from the layout.
        mapFragment = getChildFragmentManager().findFragmentById(R.id.fragment_survey_list_map) as SupportMapFragment
        // The map is delivered later through onMapReady on this fragment.
        mapFragment!!.getMapAsync(this)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // An exception before the removal is only printed, so updates keep running and the
                // next result tries again.
                try {
                    LTU.LE(TAG, "MyLocation location:callback")
                    val Lat = locationResult.lastLocation.latitude
                    val Long = locationResult.lastLocation.longitude
                    LTU.LE(TAG, "Location:$Lat,$Long")
                    // Coordinates are stored as strings, for example latitude 12.5 becomes "12.5".
                    ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + Lat)
                    ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + Long)

                    drawMarker()


                    // Removing the callback after the first delivered result makes this a one-shot
                    // location fix. Later results are not stored.
                    mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }





    }

}
