package com.garlaren.acquisition.view.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.scheme_list.SiteDatum

/**
 * Map and list screen for sites. A marker's tag is the index of its site in siteInfoDataMap, which
 * ties marker clicks to the survey button.
 */
class SurveyListFragment : Fragment(), View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    GoogleMap.OnMarkerClickListener,
    OnMapReadyCallback,
    BenfSurveyListAdapter.IOnClickListener,
    ISurveyListView {


    /**
     * The root view. Every card lookup below goes through it, so these calls do nothing while it
     * is null.
     */
    private var mView: View? = null

    // Location
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var mLastLocation: Location
    private lateinit var mLocationRequest: LocationRequest

    private var map: GoogleMap? = null


    // Recycler View
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: BenfSurveyListAdapter

    // Presenter
    private lateinit var presenter: SurveyListPresenter


    private var statusList: ArrayList<StatusModel> = ArrayList()
    private var status_item_pos: Int = 0

    /**
     * Index into siteInfoDataMap of the last clicked site marker. It starts at 0, so the survey
     * button opens the first site until a marker is clicked.
     */
    private var selected_pos: Int = 0

    /**
     * Holds a numeric string. The survey button calls toInt() on it, which throws
     * NumberFormatException while it is still the empty default.
     */
    internal var work_type: String = ""

    // For Tabs
    internal var selectedTab: Int? = 0
    private lateinit var dialog1: Dialog

    private val dateList = ArrayList<String>()
    private var datePosition = 0
    private var dialog_isOnHold: Dialog? = null
    /**
     * Must be loaded before the survey button or a site marker is clicked. onClick dereferences it
     * with !!, and an index past its end throws.
     */
    private var siteInfoDataMap: List<SiteDatum>? = null
    private var currentQueName: List<String>? = null
    private var currentQueUrl: List<String>? = null
    private var sequence = 0


    // Dollar Symbol
    private var currSymbol = ""


    /**
     * Hides the keyboard first so it never stays over a dialog or the map that the click brings
     * up.
     */
    override fun onClick(v: View) {
        Util.hideKeyboard(activity)
        when (v.id) {
            R.id.fragment_survey_list_txt_select_date -> showDateSelectionDialog()
            R.id.fragment_survey_list_btn_survey -> {
                var phaseName = ""
                var mileStone = ""
                var indate = ""
                var can = ""

                // Each nullable field is replaced with "" so the bundle never carries null for
                // these four keys.
                if (siteInfoDataMap!![selected_pos].phase_name == null)
                    phaseName = ""
                else
                    phaseName = siteInfoDataMap!![selected_pos].phase_name
                if (siteInfoDataMap!![selected_pos].milestone_name == null)
                    mileStone = ""
                else
                    mileStone = siteInfoDataMap!![selected_pos].milestone_name
                if (siteInfoDataMap!![selected_pos].initiateDate == null)
                    indate = ""
                else
                    indate = siteInfoDataMap!![selected_pos].initiateDate
                if (siteInfoDataMap!![selected_pos].canAmount == null)
                    can = ""
                else
                    can = siteInfoDataMap!![selected_pos].canAmount
                // Sends the site selected by selected_pos, not a list position. With work_type
                // "2", workType is bundled as the integer 2.
                Constants.sendTo(activity!!, Constants.ACTIVITY_QUALITY_CHECK_MAIN,
                    PrepareBundle.prepareIntegerBundle("workType", work_type.toInt(),
                        "siteId", siteInfoDataMap!![selected_pos].siteId,
                        "benfId", siteInfoDataMap!![selected_pos].id,
                        "benfName", siteInfoDataMap!![selected_pos].benfName,
                        "address", siteInfoDataMap!![selected_pos].address,
                        "aadharNo", siteInfoDataMap!![selected_pos].aadharNo,
                        "schemeId", siteInfoDataMap!![selected_pos].schemeId,
                        "benfScheme", siteInfoDataMap!![selected_pos].benfScheme,
                        "blockName", siteInfoDataMap!![selected_pos].blockName,
                        "gpName", siteInfoDataMap!![selected_pos].gpName,
                        "lattitude", siteInfoDataMap!![selected_pos].latitude,
                        "longitude", siteInfoDataMap!![selected_pos].longitude,
                        "phase_name", phaseName,
                        "milestone_id", siteInfoDataMap!![selected_pos].milestoneId,
                        "milestone_name", mileStone,
                        "initiate_date", indate,
                        "can_amount", can))
            }

            // Both zoom buttons assume onMapReady has already set map; before that, !! throws.
            R.id.fragment_survey_list_fl_zoom_in -> map!!.moveCamera(CameraUpdateFactory.zoomIn())
            R.id.fragment_survey_list_fl_zoom_out -> map!!.moveCamera(CameraUpdateFactory.zoomOut())
            R.id.fragment_survey_list_fl_center -> showCurrentLocation()
            R.id.fragment_survey_list_txt_select_pdc_date -> {
                showCalendar(true,
                    mView!!.findViewById<View>(R.id.fragment_survey_list_txt_select_pdc_date) as TextView)
            }
            R.id.fragment_survey_list_fl_filter -> showToast(activity, "Coming Soon")
            // The status update is started before the dialog is dismissed. The dialog must have
            // been shown first, or !! throws.
            R.id.btn_isOnHold -> {
                statusUpdate(work_type)
                dialog_isOnHold!!.dismiss()
            }
            R.id.share -> showWarningDialogForLogout(activity!!)
        }

    }

    private fun showWarningDialogForLogout(context: Activity) {
        val dialog1 = Dialog(context)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so back or an outside tap cannot close it; only Yes or No can.
        dialog1.setCancelable(false)
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog1.setContentView(R.layout.logout_warning_dialog)
        val btnYes = dialog1.findViewById<View>(R.id.logout_warning_dialog_btn_yes) as TextView
        val btnNo = dialog1.findViewById<View>(R.id.logout_warning_dialog_btn_no) as TextView

        btnYes.setOnClickListener {
            (context.applicationContext as BaseApplication).clearUserData()
            val intent = Intent(context, LandingActivity::class.java)
            // User data is cleared before the landing screen starts. CLEAR_TOP with NEW_TASK plus
            // finish() keeps this screen from being reached with back.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            context.finish()
            dialog1.dismiss()
        }
        btnNo.setOnClickListener { dialog1.dismiss() }
        dialog1.show()
    }


    // Toggles the info window, then shows the site's card with its status for the current
    // work type; markers tagged "me" or "" hide the card instead.
    override fun onMarkerClick(marker: Marker?): Boolean {
        // Flips whatever info window state the marker had before this click.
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
        // Any tag that is not "me" or "" must parse as an integer index. Any other text throws
        // NumberFormatException.
        selected_pos = Integer.parseInt(marker.tag.toString())

        // A work type outside "0" to "6" leaves the status text and button as the previous marker
        // set them.
        when {
            // For work type "0", tab 0 shows hold and verification status like types 1 to 3. Any
            // other tab shows inspection status like types 4 to 6.
            work_type.equals("0") -> if (selectedTab == 0) {
                (mView?.findViewById<View>(R.id.fragment_survey_list_btn_survey) as TextView?)?.text = context!!.resources.getString(R.string.hold_heading_txt)
                // Being on hold outranks verification status. A "Y" hides the button whatever
                // verificationStatus holds.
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
            // Only an empty verificationStatus keeps the button visible. A null status is not
            // equal to "", so it takes the verified branch and hides the button.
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
            // Only jsrInspStatus "1" shows the button, relabelled with the survey text. Any other
            // value, null included, hides it.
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
        // Returning false leaves the map's default marker click handling in place after this one.
        return false
    }


}
