package com.garlaren.acquisition.view.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU

/**
 * Survey entry screen. It cascades the district, taluka, village and pada spinners, keeps a
 * location fix, and collects the yes/no answers and signature mode used by the survey.
 */
class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick, ISurveyReportView {
    var mContext: Context? = null
    private var mISurveyReportPresenter: SurveyReportPresenterImpl? = null

    /**
     * Each flag holds "Y" or "N" once its radio group is answered, and "" before that.
     */
    private var is_network = ""
    private var is_mscdcl = ""
    private var is_scheme = ""
    private var str_network = ""


    /**
     * An empty string means no beneficiary photo is held. It is reset whenever the signature mode
     * changes.
     */
    private var photo_benf = ""//photo

    private var mView: View? = null
    private var mylocation: Location? = null
    private var arrDistrict: MutableList<District>? = null
    private var arrTaluka: MutableList<Taluka>? = null
    private var arrVillage: MutableList<Village>? = null
    private var arrPada: MutableList<Pada>? = null

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null
    /**
     * Each id stays "0" until its spinner reports a selection. After that it holds the selected
     * item's id, even for the placeholder row.
     */
    private var village_id: String? = "0"
    private var dist_id: String? = "0"
    private var taluka_id: String? = "0"
    private var pada_id: String? = "0"
    /**
     * Kept as strings because they are stored in and read from preferences as strings.
     */
    private var lat = "0.0"
    private var lng = "0.0"

    private val gpsReceiver: BroadcastReceiver

    /**
     * Requires mView to be inflated already, because every lookup here uses mView!!.
     */
    private fun initializeUI() {
        mContext = context
        mISurveyReportPresenter = SurveyReportPresenterImpl(this)
        val editText = mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)
        // The officer name is prefilled from the stored user name, or left empty when none is
        // stored.
        val _name = ACU.MySP.getSPString(mContext, ACU.USER_NAME, "")
        editText!!.setText(_name)

        val imageView = mView!!.findViewById<ImageView>(R.id.fragment_survey_report_img_toolbar_back)
        imageView?.setOnClickListener(this)

        val textView = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_submit)
        textView?.setOnClickListener(this)
        // This receiver fires whenever location providers are switched on or off. Every call
        // registers it again, so it needs a matching unregisterReceiver on the same context.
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

        // The visibility of these sections is fixed each time this screen is set up, whatever the
        // layout declares.
        var ll_details_text = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_basic_details_text)
        ll_details_text.visibility = View.GONE

        var ll_details_edit = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_basic_details_edit)
        ll_details_edit.visibility = View.GONE

        var txt_work_update = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_work_update)
        txt_work_update.visibility = View.GONE
        var cv_work_update = mView!!.findViewById<CardView>(R.id.fragment_survey_report_cv_work_update)
        cv_work_update.visibility = View.VISIBLE

        resources.getStringArray(2130903041)

        var txt_submit = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_submit)
        txt_submit?.text = mContext!!.resources.getString(2131886136)

        var ll_ver = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_verification_remark)
        ll_ver.visibility = View.GONE

        lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
        lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")

        var txt_lat_lng = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
        txt_lat_lng?.text = lat + ", " + lng

        var txt_location = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
        txt_location?.text = getCompleteAddressString(lat.toDouble(), lng.toDouble())
        txt_submit?.text = mContext!!.resources.getString(2131886136)

        var toolbar_name = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_toolbar_name)
        toolbar_name?.text = mContext!!.resources.getString(2131886528)

        var ll_inspec = mView!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_inspection)
        ll_inspec.visibility = View.GONE

        var cv_upload_copy = mView!!.findViewById<CardView>(R.id.fragment_survey_report_cv_upload_copy)
        cv_upload_copy.visibility = View.GONE

        // activity!! requires the fragment to be attached when initializeUI runs.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)

                // Any failure while handling a fix is printed instead of escaping the callback.
                try {
                    LTU.LE(TAG, "MyLocation location:callback")

                    // These locals shadow the lat and lng fields. The fields are updated only
                    // through setLat and setLng below.
                    val lat = locationResult.lastLocation.latitude
                    val lng = locationResult.lastLocation.longitude

                    LTU.LE(TAG, "Location:"+lat+","+lng)

                    // Storing the fix lets the next initializeUI start from it instead of the
                    // defaults.
                    ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + lat)
                    ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + lng)
                    ACU.MySP.setSPString(mContext, ACU.ACCURACY, "" + locationResult.lastLocation.accuracy)

                    // The field is read back from preferences, not from the locals above, so the
                    // field and the stored fix always agree. The default is used only if nothing
                    // is stored.
                    setLat(ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515"))
                    setLng(ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567"))

                    var txt_lat_lng = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
                    txt_lat_lng?.text = "" + getLat() + ", " + getLng()
                    var txt_location = mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
                    txt_location?.text = "" + getCompleteAddressString(getLat().toDouble(), getLng().toDouble())

                    try {
                        // This has its own try so that a null mylocation cannot jump to the outer
                        // catch and skip removeLocationUpdates below.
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
                    // Choosing "No" drops any network picked earlier, so str_network stays empty
                    // unless "Yes" is chosen again.
                    str_network = ""
                    is_network = "N"
                }

            }
        })

        // Scan is checked before rg_sign gets its listener, so this initial check fires no
        // callback and does not clear photo_benf.
        var rb_scan = mView!!.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scan)
        rb_scan?.isChecked = true
        val rg_sign = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_sign)!!
        rg_sign.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "option " + option + group.getCheckedRadioButtonId())

                var rb_scan = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scan)
                // Scan shows the thumb_scan layout, hides thumb_photo and resets the benf sign
                // image. The other mode does the reverse and resets the thumb photo image.
                if (rb_scan!!.isChecked()) {

                    var ll_thumb_camera = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_scan)
                    ll_thumb_camera?.visibility = View.VISIBLE

                    var ll_thumb_scan = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
                    ll_thumb_scan?.visibility = View.GONE

                    // Switching signature mode clears photo_benf, so an image taken in the other
                    // mode is not kept, and the placeholder image is shown again.
                    photo_benf = ""

                    var img_thumb_photo = mView?.findViewById<ImageView>(R.id.fragment_survey_report_iv_benf_sign)
                    img_thumb_photo!!.setImageDrawable(mContext!!.resources.getDrawable(2131689514))
                } else {

                    var ll_thumb_camera = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_scan)
                    ll_thumb_camera?.visibility = View.GONE

                    var ll_thumb_scan = mView?.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
                    ll_thumb_scan?.visibility = View.VISIBLE

                    photo_benf = ""

                    var img_thumb_photo = mView?.findViewById<ImageView>(R.id.fragment_survey_report_img_thumb_photo)
                    img_thumb_photo!!.setImageDrawable(mContext!!.resources.getDrawable(2131689511))
                }

            }
        })


        setDistrictAdapter()
        val sp_select_district: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district)


        sp_select_district?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                dist_id = arrDistrict!!.get(position).districtId
                // The stored district changes only for a real item, so picking the placeholder
                // keeps the last saved choice. The taluka list is still rebuilt for dist_id.
                if (position != 0)
                    ACU.MySP.setSPString(mContext, ACU.SELECTED_DISTRICT, dist_id)

                setTalukaAdapter(dist_id!!)
            }
        }


        val sp_select_tahsil: Spinner = mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil)
        sp_select_tahsil?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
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

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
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

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                pada_id = arrPada!!.get(position).padaId
                // Position 0 is treated as the placeholder. It zeroes the counts and hides the
                // survey controls. pada_id still takes item 0's id, but nothing is saved to
                // preferences.
                if (position == 0) {
                    // requireView throws if the fragment's view has already been destroyed when
                    // the selection arrives.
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
                        // Completed is derived as allocated minus pending: workCount "12" and
                        // pendingCount "5" give "7". A null or non-numeric count throws here, and
                        // the completed field then keeps whatever text it already had.
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_completed).text = "" + (arrPada!!.get(position).workCount!!.toInt() - arrPada!!.get(position).pendingCount!!.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_scheme).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_mscdcl).visibility = View.VISIBLE

                    // Presetting these buttons runs the rg_mscdcl and rg_scheme listeners, which
                    // set is_mscdcl and is_scheme. A flag other than "Y" or "N" leaves that group
                    // as it was.
                    if (arrPada!!.get(position).isMsedcl().equals("Y")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_yes).setChecked(true)
                    } else if (arrPada!!.get(position).isMsedcl().equals("N")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_no).setChecked(true)
                    }

                    if (arrPada!!.get(position).isScheme().equals("Y")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_yes).setChecked(true)
                    } else if (arrPada!!.get(position).isScheme().equals("N")) {
                        requireView().findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_no).setChecked(true)
                    }
                }
            }
        }


        val rg_mscdcl = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_mscdcl)!!
        rg_mscdcl.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "mscdcl " + option + group.getCheckedRadioButtonId())

                var rb_mscdcl_yes = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_mscdcl_yes)
                // Either "Yes" sets the first label. The other label appears only once both flags
                // are "N". is_scheme starts as "", so choosing MSCDCL "No" first leaves the label
                // unchanged until scheme is also answered "No".
                if (rb_mscdcl_yes!!.isChecked()) {
                    is_mscdcl = "Y"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(2131886526)
                } else {
                    is_mscdcl = "N"
                    if (is_scheme.equals("N"))
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(2131886135)
                }
            }
        })

        val rg_scheme = mView?.findViewById<RadioGroup>(R.id.fragment_survey_report_rg_scheme)!!
        rg_scheme.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, option: Int) {

                LTU.LE("MainDashboard", "mscdcl " + option + group.getCheckedRadioButtonId())

                var rb_scheme_yes = mView?.findViewById<RadioButton>(R.id.fragment_survey_report_rb_scheme_yes)
                // This mirrors the MSCDCL rule: the second label needs is_mscdcl to be "N" as
                // well.
                if (rb_scheme_yes!!.isChecked()) {
                    is_scheme = "Y"
                    requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(2131886526)
                } else {
                    is_scheme = "N"
                    if (is_mscdcl.equals("N"))
                        requireView().findViewById<TextView>(R.id.fragment_survey_report_txt_start_survey).text = mContext!!.resources.getString(2131886135)
                }
            }
        })
    }
}
