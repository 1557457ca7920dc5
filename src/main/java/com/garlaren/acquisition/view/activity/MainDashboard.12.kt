package com.garlaren.acquisition.view.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.utils.ACU

class MainDashboard : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {
    companion object{
        /**
         * One Handler is shared by every instance of this screen. The no-argument constructor
         * binds it to the looper of the thread that first loads the companion object.
         */
        val handlerRefresh: Handler = Handler()
    }

    private var mContext: Context? = null

    private var designationList: MutableList<com.garlaren.acquisition.model.region_list.Designation>? = null

    private var subDivisionList: MutableList<com.garlaren.acquisition.model.subdivision_list.Datum>? = null

    private var sectionList: MutableList<com.garlaren.acquisition.model.section_list.Datum>? = null

    // Fills the subdivision spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved subdivision, if one is stored.
    private fun setSubDivisionAdapter(list: MutableList<com.garlaren.acquisition.model.subdivision_list.Datum>?) {
        // subDivisionList must already be created before this runs, or the !! throws. It is
        // cleared here so repeated calls rebuild the list instead of appending to it.
        subDivisionList!!.clear()
        val datum = com.garlaren.acquisition.model.subdivision_list.Datum()
        datum.setId("0")
        datum.setSubdivision(mContext!!.getResources().getString(2131886510))
        subDivisionList!!.add(datum)
        // A null list throws here. An empty list leaves only the placeholder.
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                subDivisionList!!.add(list.get(i))
            }
        }
        // The adapter wraps subDivisionList itself, and ArrayAdapter shows each item's toString()
        // as its row text.
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.subdivision_list.Datum> = ArrayAdapter<com.garlaren.acquisition.model.subdivision_list.Datum>(mContext!!, android.R.layout.simple_spinner_item, subDivisionList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setAdapter(dataAdapter)

        // An empty or "0" stored id means nothing is fixed. "0" is also the placeholder's id, so
        // the placeholder is never locked in place.
        if (!ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals("0")) {
            // The placeholder at index 0 shifts every loaded entry down by one, so the spinner
            // position is the list index. For example, with loaded ids "5" and "7" and a stored id
            // of "7", position 2 is selected, the spinner is disabled with its background removed,
            // and the label turns normal weight.
            for (i in 0 until subDivisionList!!.size) {
                if (ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals(subDivisionList!!.get(i).getId())) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.BOLD)
        }
    }

    // Fills the section spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved section, if one is stored.
    private fun setSectionAdapter(list: MutableList<com.garlaren.acquisition.model.section_list.Datum>?) {
        // sectionList must already be created, and it is cleared so repeated calls do not pile up
        // entries.
        sectionList!!.clear()
        val datum = com.garlaren.acquisition.model.section_list.Datum()
        datum.setId("0")
        datum.setSectionName(mContext!!.getResources().getString(2131886508))
        sectionList!!.add(datum)
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                sectionList!!.add(list.get(i))
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.section_list.Datum> = ArrayAdapter<com.garlaren.acquisition.model.section_list.Datum>(mContext!!, android.R.layout.simple_spinner_item, sectionList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setAdapter(dataAdapter)

        // An empty or "0" stored section id leaves the spinner selectable.
        if (!ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals("0")) {
            for (i in 0 until sectionList!!.size) {
                // Positions are offset by the placeholder at index 0. If no id matches, the
                // spinner stays enabled and the label stays bold.
                if (ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals(sectionList!!.get(i).getId())) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.BOLD)
        }
    }

    // Fills the designation spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved designation, if one is stored.
    private fun setDesignationAdapter(list: MutableList<com.garlaren.acquisition.model.region_list.Designation>?) {
        // designationList must already be created, and it is cleared so repeated calls rebuild it
        // from scratch.
        designationList!!.clear()
        val designation = com.garlaren.acquisition.model.region_list.Designation()
        designation.setId("0")
        designation.setDesignation(mContext!!.getResources().getString(2131886497))
        designationList!!.add(designation)
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                designationList!!.add(list.get(i))
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.region_list.Designation> = ArrayAdapter<com.garlaren.acquisition.model.region_list.Designation>(mContext!!, android.R.layout.simple_spinner_item, designationList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setAdapter(dataAdapter)
        // An empty or "0" stored designation id leaves the spinner selectable, with a bold label.
        if (!ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals("0")) {
            for (i in 0 until designationList!!.size) {
                // A match locks the spinner on that position, which includes the placeholder
                // offset. If no id matches, the spinner stays enabled.
                if (ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals(designationList!!.get(i).getId())) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.BOLD)
        }
    }




    override fun onGetVillagesError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onUpdatePadaSuccess(i: Int, mUpdatePadaModel: com.garlaren.acquisition.model.update_pada.UpdatePadaModel) {
    }

    override fun onUpdatePadaError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onForceUpdateError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }


    override fun onSaleReportError(i: Int, errorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onVerifyEmpNoSuccess(i: Int, mVerifyEmpNumberModel: com.garlaren.acquisition.model.verify_employee_number.VerifyEmpNumberModel) {
    }

    override fun onVerifyEmpNoError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onSubmitWorkError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

}
