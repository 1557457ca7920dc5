package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.utils.LTU

class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
        BenfSurveyListAdapter.IOnClickListener, ISurveyListView {

    internal val TAG = "SurveyListFragment"
    private var mView: View? = null

    /**
     * It is used to hold the selected tab.
     */
    private var selectedTab: Int? = 0

    /**
     * It is used to create the custom tab views and to react to tab changes.
     */
    private fun createCustomTabLayout() {
        var tabOne: LinearLayout
        val tabCounts = mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.tabCount
        // mView must already hold the inflated layout before this runs; if it or the tab layout is
        // missing, the !! here throws.
        for (i in 0 until tabCounts!!) {
            LTU.LE(TAG, "test onTabSelected::" + mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.selectedTabPosition)
            // Only the currently selected tab gets the selected background and text colour; every
            // other tab gets the unselected pair, so the first drawing matches the listener's
            // styling.
            if (i == mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.selectedTabPosition) {
                tabOne = LayoutInflater.from(context)
                        .inflate(2131558443, null) as LinearLayout
                val tabContent = tabOne.findViewById<View>(R.id.tabContent) as TextView
                // Only positions 0 and 1 get a label; any further tab keeps whatever text the
                // inflated layout has.
                if (i == 0) {
                    tabContent.text = resources.getString(2131886445)
                } else if (i == 1) {
                    tabContent.text = resources.getString(2131886444)
                }
                tabContent.background = mContext!!.resources.getDrawable(2131230840)
                tabContent.setTextColor(mContext!!.resources.getColor(2131099711))
                // The TextView itself becomes the custom view. The listeners still find it by
                // R.id.tabContent because findViewById on a view matches the view itself.
                mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.getTabAt(i)!!.customView = tabContent

            } else {
                tabOne = LayoutInflater.from(context)
                        .inflate(2131558443, null) as LinearLayout
                val tabContent = tabOne.findViewById<View>(R.id.tabContent) as TextView
                if (i == 0) {
                    tabContent.text = resources.getString(2131886445)
                } else if (i == 1) {
                    tabContent.text = resources.getString(2131886444)
                }

                tabContent.background = mContext!!.resources.getDrawable(2131230835)
                tabContent.setTextColor(mContext!!.resources.getColor(2131099709))

                mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)?.getTabAt(i)!!.customView = tabContent
            }
        }


        // The listener is attached after every tab has a custom view, because each callback
        // dereferences customView with !!.
        mView?.findViewById<TabLayout>(R.id.fragment_survey_list_tab_subject)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                LTU.LE(TAG, "onTabselected::" + tab.position)
                val view = tab.customView
                selectedTab = tab.position
                mView?.findViewById<ViewPager>(R.id.fragment_subject_details_tab_viewpager)!!.currentItem = tab.position
                val tabLayout = view!!.findViewById<View>(R.id.tabContent) as TextView
                tabLayout.background = mContext!!.resources.getDrawable(2131230840)
                tabLayout.setTextColor(mContext!!.resources.getColor(2131099711))
                // Leaving tab 0 clears the search filter by passing an empty string. Returning to
                // tab 0 reapplies the search box text.
                if (selectedTab != 0) {
                    mView?.findViewById<RelativeLayout>(R.id.fragment_survey_list_rl_main)?.visibility = View.VISIBLE
                    setSurveyListAdapter("")
                    // In map mode a tab change hides the list, search, filter, no-data text and
                    // card, shows the map and redraws the markers.
                    if (!is_list) {
                        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setImageResource(2131689494)
                        is_list = false
                        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.visibility = View.GONE
                        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.visibility = View.VISIBLE
                        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.visibility = View.GONE
                        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.visibility = View.GONE
                        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)?.visibility = View.GONE
                        mView?.findViewById<CardView>(R.id.fragment_survey_list_cv_main)?.visibility = View.GONE
                        drawMarker()
                    }

                } else {
                    setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.text.toString())
                    if (!is_list) {
                        mView?.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_map_list)?.setImageResource(2131689494)
                        is_list = false
                        mView?.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)?.visibility = View.GONE
                        mView?.findViewById<LinearLayout>(R.id.fragment_survey_list_ll_map)?.visibility = View.VISIBLE
                        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.visibility = View.GONE
                        mView?.findViewById<FloatingActionButton>(R.id.fragment_survey_list_fb_filter)?.visibility = View.GONE
                        mView?.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)?.visibility = View.GONE
                        mView?.findViewById<CardView>(R.id.fragment_survey_list_cv_main)?.visibility = View.GONE
                        drawMarker()
                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tabLayout = view!!.findViewById<View>(R.id.tabContent) as TextView
                // This writes the old position, but TabLayout sends the unselect before the select
                // on a switch, so onTabSelected leaves the new position in selectedTab.
                selectedTab = tab.position
                LTU.LE(TAG, "onTabUnselected::" + tab.position)
                tabLayout.background = mContext!!.resources.getDrawable(2131230835)
                tabLayout.setTextColor(mContext!!.resources.getColor(2131099709))
            }

            // A reselect only restores the selected styling; the pager and list stay as they are.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tabLayout = view!!.findViewById<View>(R.id.tabContent) as TextView
                LTU.LE(TAG, "onTabReselected::" + tab.position)
                tabLayout.background = mContext!!.resources.getDrawable(2131230840)
                tabLayout.setTextColor(mContext!!.resources.getColor(2131099711))

            }

        })

    }

    /**
     * This must be set before the tabs are built or switched; every style change dereferences it
     * with !!.
     */
    internal var mContext: Context? = null
    /**
     * When false, tab changes keep the map view shown instead of the list.
     */
    var is_list = false
}
