package com.garlaren.acquisition.view.activity

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.registration.RegistrationPresenterImpl
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.model.circle_list.Datum as CircleListData
import com.garlaren.acquisition.model.division_list.Datum as DivisionListData
import com.garlaren.acquisition.model.region_list.Designation
import com.garlaren.acquisition.model.region_list.Region
import com.garlaren.acquisition.model.section_list.Datum as SectionListData
import com.garlaren.acquisition.model.subdivision_list.Datum as SubdivisionListData
import com.garlaren.acquisition.model.taluka_list.Datum as TalukaListData
import com.garlaren.acquisition.model.zone_list.Datum as ZoneListData
import com.garlaren.acquisition.utils.ACU
import kotlinx.android.synthetic.main.activity_main_dashboard.*

class MainDashboard : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {

    private var mContext: Context? = null
    private var mIRegistrationPresenter: RegistrationPresenterImpl? = null
    private var str_village_id = ""
    private var str_taluka_id: String? = ""
    private var str_district_id: String? = ""
    private var str_district_name: String? = ""
    private var str_villages = ""
    var is_focus = true

    private var str_resion_name: String? = null
    private var str_zone_name: String? = null
    private var str_circle_name: String? = null
    private var str_div_name: String? = null
    private var str_subdiv_name: String? = null
    private var str_section_name: String? = null
    private var str_designation: String? = null


    private var talukaList: List<TalukaListData>? = null
    private var regionList: List<Region>? = null
    private var zoneList: List<ZoneListData>? = null
    private var circleList: List<CircleListData>? = null
    private var designationList: List<Designation>? = null
    private var divisionList: List<DivisionListData>? = null
    private var subDivisionList: List<SubdivisionListData>? = null
    private var sectionList: List<SectionListData>? = null


    private fun setAllAvailableData() {

        activity_main_dashboard_sp_taluka.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Spinner position 0 is the placeholder prompt, and positions from 1 on index straight
            // into talukaList. So talukaList must carry a matching entry at index 0, or every
            // choice is off by one. The same holds for every spinner below.
            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_taluka_id = ""
                        activity_main_dashboard_edt_villages.setText("")
                        str_villages =""
                        str_village_id = ""
                    }
                    else
                    {
                        // If talukaList is still null or shorter than the spinner, this throws.
                        // The catch below swallows it, and the selection changes nothing.
                        str_taluka_id = talukaList!![i].talukaId
                        //--when the taluka is predefined, set the already booked villages and disable the village selection

                        if (ACU.MySP.getSPString(getMContext(), ACU.TALUKA, "") == str_taluka_id)
                        {
                            if (ACU.MySP.getSPString(getMContext(), ACU.WORK_VILLAGES, "") != "")
                            {
                                //--to disable the village option
                                activity_main_dashboard_edt_villages.setTextColor(getMContext()?.resources?.getColor(R.color.fonts_color_dark_grey)!!)
                                activity_main_dashboard_txt_villages.setTypeface(null, Typeface.NORMAL)
                                activity_main_dashboard_edt_villages.isEnabled = false
                                // str_village_id and str_villages are copied from the saved
                                // values, so they stay the same as the text shown in the disabled
                                // field.
                                str_village_id = ACU.MySP.getSPString(getMContext(), ACU.WORK_VILLAGES, "")
                                str_villages = ACU.MySP.getSPString(getMContext(), ACU.VILLAGE_NAMES, "")
                                activity_main_dashboard_edt_villages.setText(ACU.MySP.getSPString(getMContext(), ACU.VILLAGE_NAMES, ""))
                            }
                            else
                            {
                                activity_main_dashboard_edt_villages.isEnabled = true
                                activity_main_dashboard_txt_villages.setTypeface(null, Typeface.BOLD)
                                activity_main_dashboard_edt_villages.setTextColor(getMContext()?.resources?.getColor(R.color.color_red)!!)
                                activity_main_dashboard_txt_no_scheme.setText(getMContext()!!.resources.getString(R.string.Text_no_available_scheme))

                                // Focus only moves here if no earlier empty field has already
                                // taken it. Once any field clears is_focus, later ones never
                                // request focus.
                                if (is_focus)
                                {
                                    activity_main_dashboard_edt_villages.requestFocus()
                                    is_focus = false
                                }

                            }
                        }

                        // The village list is fetched for every real taluka choice, locked or not.
                        // It uses the district id that the circle listener last stored, which is
                        // an empty string until a circle is picked.
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getVillagesList(str_taluka_id!!, str_district_id!!)

                    }
                }

                catch (e: Exception)
                {
                    // Any failure is printed and dropped. Fields assigned before the failing line
                    // keep their new values.
                    e.printStackTrace()
                }



            }
        }

        activity_main_dashboard_sp_region.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_resion_name = ""
                        // Choosing the placeholder region hands the zone spinner an empty list, so
                        // zones from an earlier region are not offered.
                        this@MainDashboard.setZoneAdapter(emptyList())
                    }
                    else
                    {
                        // The region's id is stored in str_resion_name and passed to the zone
                        // request.
                        str_resion_name = regionList!![i].id
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getZoneList(str_resion_name!!)
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_zone.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_zone_name = ""
                        this@MainDashboard.setCircleAdapter(emptyList())
                    }
                    else
                    {
                        // The zone's id is stored in str_zone_name and is the only input to the
                        // circle request.
                        str_zone_name = zoneList!![i].id
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getCircleList(str_zone_name!!)
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_circle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_circle_name = ""
                        // Resetting the circle empties both dependants, the taluka list and the
                        // division list.
                        this@MainDashboard.setTalukaAdapter(emptyList())
                        this@MainDashboard.setDivisionAdapter(emptyList())
                    }
                    else
                    {
                        str_circle_name = circleList!![i].id
                        // The district id and name come from the chosen circle entry. The district
                        // id is what later taluka and village requests use.
                        str_district_id = circleList!![i].districtId
                        str_district_name = circleList!![i].name
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getTalukaList(str_district_id!!)

                    }

                    // This runs for both branches, so the district label is refreshed whether a
                    // circle or the placeholder was picked.
                    activity_main_dashboard_txt_district.setText(str_district_name)
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_division.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_div_name = ""
                        this@MainDashboard.setSubDivisionAdapter(emptyList())
                    }
                    else
                    {
                        str_div_name = divisionList!![i].id
                        // A division id of "0" means the division, sub-division and section are
                        // typed by hand. Sub-division and section are set to "0" as well, the
                        // three text fields are shown, and the sub-division and section spinners
                        // are hidden. No request is made.
                        if (str_div_name=="0")
                        {
                            str_subdiv_name="0"
                            str_section_name="0"
                            activity_main_dashboard_ll_division.visibility = View.VISIBLE
                            activity_main_dashboard_ll_subdivision.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section_sp.visibility = View.GONE
                            activity_main_dashboard_ll_subdivision_sp.visibility = View.GONE

                        }
                        else
                        {
                            // For a real division, the manual entries are cleared and hidden, and
                            // sub-division and section start empty until they are chosen from
                            // their spinners.
                            str_subdiv_name=""
                            str_section_name=""

                            activity_main_dashboard_edt_division.setText("")
                            activity_main_dashboard_edt_subdivision.setText("")
                            activity_main_dashboard_edt_section.setText("")

                            activity_main_dashboard_ll_division.visibility = View.GONE
                            activity_main_dashboard_ll_subdivision.visibility = View.GONE
                            activity_main_dashboard_ll_section.visibility = View.GONE
                            activity_main_dashboard_ll_section_sp.visibility = View.VISIBLE
                            activity_main_dashboard_ll_subdivision_sp.visibility = View.VISIBLE
                            globalProgresss.visibility = View.VISIBLE
                            mIRegistrationPresenter!!.getSubDivisionList(str_div_name!!)
                        }

                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_subdivision.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_subdiv_name = ""
                        this@MainDashboard.setSectionAdapter(emptyList())
                    }
                    else
                    {
                        str_subdiv_name = subDivisionList!![i].id
                        // A sub-division id of "0" switches the sub-division and section to hand
                        // entry, in the same way as the division case above. Section becomes "0"
                        // and its spinner is hidden.
                        if (str_subdiv_name=="0")
                        {
                            str_section_name="0"
                            activity_main_dashboard_ll_subdivision.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section_sp.visibility = View.GONE
                        }
                        else
                        {
                            str_section_name=""

                            activity_main_dashboard_edt_subdivision.setText("")
                            activity_main_dashboard_edt_section.setText("")

                            activity_main_dashboard_ll_subdivision.visibility = View.GONE
                            activity_main_dashboard_ll_section.visibility = View.GONE
                            activity_main_dashboard_ll_section_sp.visibility = View.VISIBLE
                            globalProgresss.visibility = View.VISIBLE
                            // The section request needs both the division id and the sub-division
                            // id.
                            mIRegistrationPresenter!!.getSectionList(str_div_name!!, str_subdiv_name!!)
                        }


                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_section.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_section_name = ""
                    }
                    else
                    {
                        str_section_name = sectionList!![i].id
                        // A section id of "0" shows the hand-entry section field. Any other
                        // section clears that field and hides it.
                        if (str_section_name=="0")
                        {
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                        }
                        else
                        {
                            activity_main_dashboard_edt_section.setText("")
                            activity_main_dashboard_ll_section.visibility = View.GONE
                        }
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_designation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_designation = ""
                    }
                    else
                    {
                        // The designation is stored only. Nothing depends on it here.
                        str_designation = designationList!![i].id

                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        }




        //--fill the various fields from the saved preferences; empty fields stay editable
        if(ACU.MySP.getSPString(mContext, ACU.USER_NAME,"")=="")
        {
            activity_main_dashboard_edt_full_name.isEnabled =true
            activity_main_dashboard_edt_full_name.setTextColor(mContext!!.resources.getColor(R.color.color_red))

            if(is_focus)
            {
                activity_main_dashboard_edt_full_name.requestFocus()
                is_focus=false
            }
        }
        else
        {
            // The saved value is read a second time here rather than reusing the value checked
            // above. Both reads use the same key and default.
            activity_main_dashboard_edt_full_name.setText(ACU.MySP.getSPString(mContext, ACU.USER_NAME,""))
            activity_main_dashboard_edt_full_name.isEnabled =false
            activity_main_dashboard_edt_full_name.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.MOBILE_NO,"")=="")
        {
            activity_main_dashboard_edt_mobile_number.isEnabled =true
            // The red mobile icon marks the number as missing. The call icon replaces it once a
            // number is saved.
            activity_main_dashboard_edt_mobile_number.setCompoundDrawables(mContext!!.resources.getDrawable(R.drawable.ic_mobile_red), null, null, null);
            activity_main_dashboard_edt_mobile_number.setTextColor(mContext!!.resources.getColor(R.color.color_red))

            if(is_focus)
            {
                activity_main_dashboard_edt_mobile_number.requestFocus()
                is_focus=false
            }
        }
        else
        {
            activity_main_dashboard_edt_mobile_number.setText(ACU.MySP.getSPString(mContext, ACU.MOBILE_NO,""))
            activity_main_dashboard_edt_mobile_number.isEnabled =false
            activity_main_dashboard_edt_mobile_number.setCompoundDrawables(mContext!!.resources.getDrawable(R.drawable.ic_call), null, null, null);
            activity_main_dashboard_edt_mobile_number.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.ADDRESS,"")=="")
        {
            activity_main_dashboard_edt_address.setTextColor(mContext!!.resources.getColor(R.color.color_red))
            activity_main_dashboard_txt_address.setTypeface(null, Typeface.BOLD)

            activity_main_dashboard_edt_address.isEnabled=true

            if(is_focus)
            {
                activity_main_dashboard_edt_address.requestFocus()
                is_focus=false
            }

        }
        else
        {
            activity_main_dashboard_edt_address.setText(ACU.MySP.getSPString(mContext, ACU.ADDRESS,""))
            activity_main_dashboard_txt_address.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_address.isEnabled=false
            activity_main_dashboard_edt_address.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.USER_EMAIL,"")=="")
        {
            activity_main_dashboard_edt_email_id.setTextColor(mContext!!.resources.getColor(R.color.color_red))
            activity_main_dashboard_txt_email_id.setTypeface(null, Typeface.BOLD)
            activity_main_dashboard_edt_email_id.isEnabled=true

            if(is_focus)
            {
                activity_main_dashboard_edt_email_id.requestFocus()
                is_focus=false
            }

        }
        else
        {
            activity_main_dashboard_edt_email_id.setText(ACU.MySP.getSPString(mContext, ACU.USER_EMAIL,""))
            activity_main_dashboard_txt_email_id.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_email_id.isEnabled=false
            activity_main_dashboard_edt_email_id.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.ADHAR_NO,"")=="")
        {
            activity_main_dashboard_edt_adhar_no.isEnabled=true
            activity_main_dashboard_txt_adhar_no.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_adhar_no.requestFocus()
                is_focus=false
            }

            activity_main_dashboard_edt_adhar_no.setTextColor(mContext!!.resources.getColor(R.color.color_red))

        }
        else
        {
            activity_main_dashboard_txt_adhar_no.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_adhar_no.setText(ACU.MySP.getSPString(mContext, ACU.ADHAR_NO,""))
            activity_main_dashboard_edt_adhar_no.isEnabled=false
            activity_main_dashboard_edt_adhar_no.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        // The district label is first filled from the saved district name. A circle selection
        // overwrites it later.
        activity_main_dashboard_txt_district.setText(ACU.MySP.getSPString(mContext, ACU.DIST_NAME,""))

        if(ACU.MySP.getSPString(mContext, ACU.PLACE_OF_WORKING,"")=="")
        {
            activity_main_dashboard_edt_place_of_working.isEnabled=true
            activity_main_dashboard_txt_place_of_working.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_place_of_working.requestFocus()
                is_focus=false
            }

            activity_main_dashboard_edt_place_of_working.setTextColor(mContext!!.resources.getColor(R.color.color_red))

        }
        else
        {
            activity_main_dashboard_txt_place_of_working.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_place_of_working.setText(ACU.MySP.getSPString(mContext, ACU.PLACE_OF_WORKING,""))
            activity_main_dashboard_edt_place_of_working.isEnabled=false
            activity_main_dashboard_edt_place_of_working.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        // The employee-number block runs last, so its field only gets focus when every field above
        // already holds a saved value.
        if(ACU.MySP.getSPString(mContext, ACU.EMPLOYEE_NUMBER,"")=="")
        {
            activity_main_dashboard_txt_employee_number.isEnabled=true
            activity_main_dashboard_txt_employee_number.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_employee_number.requestFocus()
                is_focus=false
            }
            activity_main_dashboard_edt_employee_number.setTextColor(mContext!!.resources.getColor(R.color.color_red))
        }
        else
        {
            activity_main_dashboard_txt_employee_number.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_employee_number.setText(ACU.MySP.getSPString(mContext, ACU.EMPLOYEE_NUMBER,""))
            activity_main_dashboard_edt_employee_number.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))
            activity_main_dashboard_edt_employee_number.isEnabled=false

        }

    }



}
