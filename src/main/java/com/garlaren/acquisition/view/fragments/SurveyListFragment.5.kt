package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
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
import com.garlaren.acquisition.view.activity.MainDashboard
import com.orm.SugarRecord
import java.text.ParseException

/**
 * Survey list screen; it builds the filter and report bottom sheet and handles the survey-list and
 * schedule-date callbacks from ISurveyListView.
 */
class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
    BenfSurveyListAdapter.IOnClickListener, ISurveyListView {

    private var mView: View? = null

    internal var TAG = "SurveyListFragment"

    internal var mContext: Context? = null
    /**
     * Index into siteInfoData of the row being scheduled; onDateSelectedSuccess reads it to find
     * the site to update.
     */
    private var global_position: Int? = 0

    private var siteInfoData: List<SiteDatum>? = null
    private var notiList: List<Datum>? = null

    private var vendor_name = ""

    private var arrVillage: MutableList<Village>? = null
    private var arrVendor: MutableList<SiteDatum>? = null

    private var scheme_id: String = ""
    /**
     * "0" matches the placeholder entries' ids, so it stands for no choice made.
     */
    private var district_id = "0"
    private var taluka_id = "0"
    private var village_id = "0"

    /**
     * Type 0 builds the filter sheet; any other value builds the report sheet. Both share one
     * layout and differ only in texts and the apply action.
     */
    private fun showBottomSheetDialog(type: Int) {
        val view = layoutInflater.inflate(2131558460, null)
        val dialog = BottomSheetDialog(mContext!!, 2131951847)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        if (type == 0) {
            view.findViewById<TextView>(R.id.dialog_filter_txt_title).text =
                resources.getString(2131886573)
            view.findViewById<TextView>(R.id.dialog_filter_btn_apply).text =
                resources.getString(2131886120)
        } else {
            view.findViewById<TextView>(R.id.dialog_filter_txt_title).text =
                resources.getString(2131886580)
            view.findViewById<TextView>(R.id.dialog_filter_btn_apply).text =
                resources.getString(2131886135)
        }

        view.findViewById<ImageView>(R.id.dialog_filter_iv_close)
            .setOnClickListener { dialog.dismiss() }

        // With no stored district the default "" matches no taluka, so the read at index 0 below
        // throws and the village spinner gets no adapter.
        district_id = ACU.MySP.getSPString(mContext, ACU.DIST_ID, "")
        val mVillageList = SugarRecord.findWithQuery(
            Taluka::class.java, "SELECT * FROM taluka where district_id=?", district_id
        )
        try {
            // Only the district's first taluka is used, so villages of any other taluka are never
            // offered.
            taluka_id = mVillageList[0].talukaId
            val tempList =
                SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", taluka_id)
            // The placeholder at index 0 keeps spinner positions equal to arrVillage indexes;
            // position 0 means no village.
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
            val adapter1 =
                ArrayAdapter(
                    mContext!!,
                    android.R.layout.simple_spinner_dropdown_item,
                    arrVillage!!
                )
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).adapter = adapter1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Grouping by ven_name gives one row per vendor name.
            val mVillageList = SugarRecord.findWithQuery(
                SiteDatum::class.java, "SELECT * FROM site_info group by ven_name"
            )

            arrVendor = emptyList<SiteDatum>().toMutableList()
            val vendor = SiteDatum()
            vendor.siteId = "0"
            vendor.venName = "--Select Vendor--"
            arrVendor!!.add(vendor)
            if (mVillageList.size > 0) {
                val end = mVillageList.size - 1
                for (i in 0..end) {
                    arrVendor!!.add(mVillageList[i])
                }
            }
            LTU.LE(TAG, "count::" + mVillageList.size)
            val adapter1 =
                ArrayAdapter(
                    mContext!!,
                    android.R.layout.simple_spinner_dropdown_item,
                    arrVendor!!
                )
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_vendor).adapter = adapter1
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
                    // Picking the placeholder sets village_id back to "0".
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
                    try {
                        // The placeholder row clears the vendor filter instead of storing its
                        // label text as a name.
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
                // Applying needs at least one spinner moved off its placeholder; otherwise only a
                // toast is shown.
                if (view.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).selectedItemPosition != 0 || view.findViewById<Spinner>(
                        R.id.dialog_filter_spinner_select_vendor
                    ).selectedItemPosition != 0
                ) {
                    LTU.TOAST_L(mContext, resources.getString(2131886248))
                    // The list is rebuilt with the current search text, so the sheet's filters
                    // combine with the search box.
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                } else LTU.TOAST_L(mContext, resources.getString(2131886285))
            } else {
                if (village_id == "") {
                    LTU.TOAST_L(mContext, resources.getString(2131886291))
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
                            R.id.fragment_container,
                            fragment
                        )
                        .addToBackStack(null).commit()
                }
            }
            // The sheet closes after every branch, including when nothing was chosen.
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onSurveyListSuccess(code: Int, mNotificationListModel: NotificationListModel) {

        if (mNotificationListModel.result?.status == "success") {
            // notiList is replaced only on success; a failure leaves the earlier list in place.
            notiList = mNotificationListModel.result?.data
        } else LTU.TOAST_L(mContext, mNotificationListModel.result?.msg)
    }

    override fun onSurveyListError(code: Int, mErrorModel: ErrorModel) {
        LTU.TOAST_L(mContext, mErrorModel.result?.msg)
    }

    @Throws(ParseException::class)
    override fun onDateSelectedSuccess(code: Int, mScheduleDateModel: ScheduleDateModel) {
        if (mScheduleDateModel.result?.status == "success") {
            LTU.TOAST_L(mContext, mScheduleDateModel.result?.msg)
            // The stored value is the date text, one space, then the time text converted by DTU.
            val dated: String =
                mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_date)?.text.toString() + " " + DTU.convertTo24HoursFormat(
                    mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_time)?.text.toString()
                )
            // A null siteInfoData makes siteId null, and toString() then passes the text "null" to
            // the query, which matches no site.
            val siteId = siteInfoData?.get(global_position!!)?.siteId
            // Only the local site_info row is changed, matched on both site_id and scheme_id. The
            // query's result list is not used.
            SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "update site_info set schedule_date=? where site_id=? and scheme_id=?",
                dated, siteId.toString(), scheme_id
            )
            // The list is redrawn with the current search text so the new schedule date shows at
            // once.
            setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
        } else {
            LTU.TOAST_L(mContext, mScheduleDateModel.result?.msg)
        }
    }

}
