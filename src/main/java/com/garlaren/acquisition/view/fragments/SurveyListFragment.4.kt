package com.garlaren.acquisition.view.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard
import kotlinx.android.synthetic.main.fragment_survey_list.view.*

class SurveyListFragment : Fragment(), View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener,
    OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView{
    private var mView: View?=null
    // Index into siteInfoData of the site that the report buttons act on.
    private var selected_pos: Int = 0
    private var siteInfoData: MutableList<SiteDatum>? = null
    private var district_id = "0"
    private var scheme_id = ""
    private var work_type: String? = ""
    private var selectedTab: Int? = 0

    // Flipped on every map/list toggle.
    private var is_list : Boolean = false

    // Handles the clicks: report screens, back, list/map toggle, bank details and a new survey report
    override fun onClick(v: View) {
        when(v.id){
            R.id.fragment_survey_list_btn_submit_report -> {
                // work_type must parse as a decimal integer, or toInt throws. A null value skips
                // every branch, and so does any number other than 0, 1 or 4.
                when(work_type?.toInt()){
                    0 -> {

                        // For work type 0 the tab picks the report type: tab 0 opens a survey
                        // report, and any other tab or a null tab opens an inspection report.
                        if(selectedTab == null || selectedTab != 0){
                            val bundle = Bundle()
                            val surveyReportFragment = SurveyReportFragment()
                            // selected_pos must index into a non-null siteInfoData, or these
                            // lookups throw before any fragment is shown.
                            bundle.putString("scheme_id",siteInfoData!!.get(selected_pos).schemeId)
                            // The district comes from shared preferences here, not from
                            // district_id as it does on the new-report path.
                            bundle.putString("dist_id",ACU.MySP.getSPString(context,ACU.DIST_ID,""))
                            bundle.putString("site_id",siteInfoData!!.get(selected_pos).siteId)
                            bundle.putString("benf_name",siteInfoData!!.get(selected_pos).benfName)
                            bundle.putString("address",siteInfoData!!.get(selected_pos).address)
                            bundle.putString("mobile",siteInfoData!!.get(selected_pos).mobile)
                            bundle.putString("se_name",siteInfoData!!.get(selected_pos).siteEngineerName)
                            bundle.putString("cast","")
                            bundle.putString("user_type","update")
                            bundle.putString("report_type","inspection")
                            // The report is added over this fragment rather than replacing it, and
                            // goes on the back stack so back returns here. The host context must
                            // be MainDashboard or the cast throws.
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
                    // Work type 1 always opens a survey report, whatever the tab.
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
                    // Work type 4 always opens an inspection report, whatever the tab.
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

            R.id.fragment_survey_list_ll_district_filter -> {
                showBottomSheetDialog(0)
            }

            R.id.fragment_survey_list_ll_back -> {
                // The keyboard is hidden first so it does not stay open over the screen
                // underneath.
                Utils.hideKeyboard(requireActivity())
                activity?.supportFragmentManager?.popBackStack()
            }

            R.id.fragment_survey_list_ll_map_list -> {
                // is_list is true while the list is on screen, so true switches to the map and
                // false switches back to the list.
                if(is_list){
                    mView?.fragment_survey_list_img_toolbar_map_list?.setImageResource(2131689494);
                    is_list = false
                    mView?.fragment_survey_list_rv?.visibility = View.GONE
                    mView?.fragment_survey_list_ll_map?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_edt_search?.visibility = View.GONE
                    mView?.fragment_survey_list_fb_filter?.visibility = View.GONE
                    mView?.fragment_survey_list_txt_no_data?.visibility = View.GONE
                    mView?.fragment_survey_list_cv_main?.visibility = View.GONE
                    // Markers are redrawn each time the map is shown.
                    drawMarker()
                }
                else{
                    mView?.fragment_survey_list_img_toolbar_map_list?.setImageResource(2131689500);

                    is_list = true;
                    mView?.fragment_survey_list_rv?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_ll_map?.visibility = View.GONE
                    mView?.fragment_survey_list_edt_search?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_fb_filter?.visibility = View.VISIBLE
                    mView?.fragment_survey_list_txt_no_data?.visibility = View.VISIBLE
                    // The card is hidden in both modes.
                    mView?.fragment_survey_list_cv_main?.visibility = View.GONE
                    // Passing the current search text keeps the rebuilt list in step with the
                    // search box after a switch.
                    setSurveyListAdapter(mView?.fragment_survey_list_edt_search?.text.toString())

                }

            }

            R.id.fragment_survey_list_ll_accounts -> {
                val bundle = Bundle()
                val bankDetailsFragment = BankDetailsFragment()
                // Bank details open with an empty arguments bundle.
                bankDetailsFragment.arguments = bundle
                ((this!!.context) as MainDashboard).supportFragmentManager
                    .beginTransaction()
                    .add(R.id.activity_main_dashboard_fl_frame_layout,bankDetailsFragment).addToBackStack(null)
                    .commit()
            }

            // Opens an empty survey report for the current scheme and district
            2131362215 -> {
                val bundle = Bundle()
                val surveyReportFragment = SurveyReportFragment()
                // Unlike the update paths, this sends the fragment's own scheme_id and district_id
                // with user_type "new" and no site fields.
                bundle.putString("scheme_id",scheme_id)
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
}
