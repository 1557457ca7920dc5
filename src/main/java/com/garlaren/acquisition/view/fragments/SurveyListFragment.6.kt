package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.tabs.TabLayout
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.adapter.SubjectPagerAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListPresenter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.LTU

class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {

    companion object {
        @JvmField
        var handlerRefresh: Handler? = null
    }

    override fun onDateSelectedError(screenPosition: Int, mErrorModel: ErrorModel) {
        LTU.TOAST_L(mContext, mErrorModel.result?.msg)
    }

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so this must run on
     * a thread that has one. It replaces any handler stored by an earlier call.
     */
    fun GetHandler() {
        handlerRefresh = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                Log.v("handlerRefresh", "in handler")
                // what 0 reloads the list filtered by the current search text. what 1 sends the
                // selected date and time for the site at global_position. Any other value is
                // ignored.
                when (msg.what) {
                    0
                    -> try {
                        // If mView is null, text is null and toString() yields the string "null",
                        // which is then used as the filter.
                        setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    1
                    -> try {
                        // The default work_type "" makes toInt() throw NumberFormatException,
                        // which the catch below swallows. Work types other than 0, 1 and 4 send
                        // nothing.
                        when (work_type?.toInt()) {
                            // Work type 4 always sends flag "0" and work type 1 always sends "1".
                            4
                                -> {
                                // A null scheme_id, global_position or siteId, or an index outside
                                // the site list, throws here and is only logged. No update is
                                // sent.
                                mISurveyListPresenter?.updateScheduleDate(
                                        scheme_id!!
                                        , getSiteInfoData()?.get(global_position!!)?.siteId!!
                                        , mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_date)?.text.toString(),
                                        mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_time)?.text.toString(),
                                        "0")
                            }

                            1
                                -> {
                                mISurveyListPresenter?.updateScheduleDate(
                                        scheme_id!!
                                        , getSiteInfoData()?.get(global_position!!)?.siteId!!
                                        , mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_date)?.text.toString(),
                                        mView?.findViewById<TextView>(
                                                R.id.fragment_survey_list_txt_time)?.text.toString(),
                                        "1")
                            }

                            // Work type 0: the flag depends on the selected tab
                            0 -> {

                                // On tab 0 the flag is "1"; on any other tab it is "0".
                                when (selectedTab) {
                                    0 -> {
                                        mISurveyListPresenter?.updateScheduleDate(
                                                scheme_id!!
                                                , getSiteInfoData()?.get(global_position!!)?.siteId!!
                                                , mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_date)?.text.toString(),
                                                mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_time)?.text.toString(),
                                                "1")
                                    }

                                    else -> {
                                        mISurveyListPresenter?.updateScheduleDate(
                                                scheme_id!!
                                                , getSiteInfoData()?.get(global_position!!)?.siteId!!
                                                , mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_date)?.text.toString(),
                                                mView?.findViewById<TextView>(
                                                        R.id.fragment_survey_list_txt_time)?.text.toString(),
                                                "0")
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        // Failures are only printed, so the user gets no error for a date update
                        // that was never sent.
                        e.printStackTrace()
                    }

                    else -> {
                    }
                }
            }
        }
    }

    private var mContext: Context? = null
    private var scheme_id: String? = ""
    private var TAG: String = "SurveyListFragment"
    private var mISurveyListPresenter: ISurveyListPresenter? = null
    private var mView: View? = null
    private var mTabAdapter: SubjectPagerAdapter? = null
    private var selectedTab: Int? = 0
    private var siteInfoData: MutableList<SiteDatum>? = null
    /**
     * Index into getSiteInfoData() for the site whose date is being updated.
     */
    private var global_position: Int? = 0
    private var work_type: String? = ""

     private fun setupViewPager() {
        LTU.LE(TAG, "setupViewPager")
        try{
            var childCount = childFragmentManager.backStackEntryCount
            LTU.LE(TAG, "childCount::" + childCount)
            // Drops the top child back-stack entry before the pager is rebuilt. A failure, such as
            // after state is saved, is only logged.
            childFragmentManager.popBackStackImmediate()
        }catch (e: Exception){
            e.printStackTrace()
        }

        mTabAdapter = SubjectPagerAdapter(childFragmentManager)
        // Each tab holds a new SurveyListFragment, and tab order follows the order of addFrag
        // calls.
        mTabAdapter!!.addFrag(SurveyListFragment(), resources.getString(R.string.str_joint_survey))
        mTabAdapter!!.addFrag(SurveyListFragment(), resources.getString(R.string.str_joint_inspection))

        mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.adapter = mTabAdapter
        mTabAdapter!!.notifyDataSetChanged()

        // The page is set from selectedTab before the TabLayout is linked, so the linked tabs
        // start on that page.
        mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.currentItem = selectedTab!!
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.setupWithViewPager(mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager))
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.setSelectedTabIndicatorHeight(0)
        // This also removes the listener that setupWithViewPager just added, so tab taps stop
        // changing the page unless a listener is added again.
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.clearOnTabSelectedListeners()
        createCustomTabLayout()
    }
}
