package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.LTU
import com.orm.SugarRecord

/**
 * Hosts the survey list for one scheme, filtered by work type, tab, village, vendor and
 * beneficiary name. The map and API-client callbacks are declared here, but only the list query is
 * shown.
 */
class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
    BenfSurveyListAdapter.IOnClickListener, ISurveyListView {
    private var TAG = "SurveyListFragment"
    private var mContext: Context? = null
    private var siteInfoData: List<SiteDatum>? = null
    private var mBenfSurveyListAdapter: BenfSurveyListAdapter? = null
    private var mView: View? = null
    /**
     * Used inside a LIKE pattern, so the empty default becomes '%%' and matches every non-null
     * vendor name.
     */
    private var vendor_name: String? = ""
    /**
     * "0" means no village filter. Any other value is bound as village_id in the query.
     */
    private var village_id: String? = "0"
    /**
     * Must hold a numeric string before setSurveyListAdapter runs. The empty default makes toInt()
     * throw NumberFormatException.
     */
    private var work_type: String? = ""


    private var scheme_id: String? = ""
    /**
     * Only consulted when work_type is 0. Tab 0 lists rows with an empty verification_status, and
     * every other tab lists rows with jsr_insp_status '1'.
     */
    private var selectedTab: Int? = 0

    // Picks a query from the work type, runs it against the stored site records,
    // and updates the list and the title or empty-state views accordingly.
    private fun setSurveyListAdapter(benf_name_like: String) {
        // null matches no branch, and so does any number outside 0..6. siteInfoData then keeps
        // whatever an earlier call left, and stays null on a first call. This toInt() sits outside
        // every try, so a non-numeric work_type propagates out of the method.
        when (work_type?.toInt()) {

            0 -> {
                when (selectedTab) {
                    0 -> {
                        try {

                            // equals on a null village_id returns false, so null takes the
                            // village-filtered branch. There toString() binds the text "null".
                            if (village_id.equals("0")) {

                                // Values are bound as parameters, not spliced into the SQL. Quotes
                                // in a name cannot break the statement, but % and _ in the input
                                // still act as LIKE wildcards. For example, benf_name_like "ab"
                                // becomes "%ab%" and matches any name containing "ab". SQLite
                                // compares ASCII letters case-insensitively here.
                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                                )
                            } else {
                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and village_id=? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            siteInfoData = SugarRecord.findWithQuery(
                                SiteDatum::class.java,
                                "SELECT * FROM site_info where scheme_id=? and verification_status='' and benf_name like ? and ven_name like ?",
                                scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                            )

                        }
                    }
                    else -> {
                        try {

                            if (village_id.equals("0")) {

                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and ven_name like ?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                                )
                            } else {
                                // This variant has no ven_name condition, so rows from every
                                // vendor in the village are listed.
                                siteInfoData = SugarRecord.findWithQuery(
                                    SiteDatum::class.java,
                                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and village_id=?",
                                    scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // This fallback adds verification_status='', which the primary query
                            // for this tab does not. It can therefore return fewer rows than the
                            // primary would.
                            siteInfoData = SugarRecord.findWithQuery(
                                SiteDatum::class.java,
                                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and verification_status='' and benf_name like ? and ven_name like ?",
                                scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                            )

                        }
                    }
                }

            }
            1 -> {
                try {

                    if (village_id.equals("0")) {

                        // Requires both an empty verification_status and jsr_insp_status '0'.
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status='' and jsr_insp_status='0' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                // The title is only set when the view exists. mContext must be non-null at that
                // point, or the !! throws. Work type 0 leaves the title unchanged.
                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886562)
                }
            }
            2 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status='0' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886578)
                }
            }
            3 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3) and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886570)
                }
            }
            4 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and benf_name like ? and village_id=? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString(), "%" + vendor_name + "%"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1' and verification_status='' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886561)
                }
            }
            5 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        // Like work type 4, the village-filtered query here drops the vendor
                        // condition.
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and village_id=?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886569)
                }
            }
            6 -> {
                try {

                    if (village_id.equals("0")) {

                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and ven_name like ?",
                            scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                        )
                    } else {
                        siteInfoData = SugarRecord.findWithQuery(
                            SiteDatum::class.java,
                            "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and village_id=?",
                            scheme_id.toString(), "%" + benf_name_like + "%", village_id.toString()
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    siteInfoData = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3' and benf_name like ? and ven_name like ?",
                        scheme_id.toString(), "%" + benf_name_like + "%", "%" + vendor_name + "%"
                    )

                }

                if (mView != null) {
                    val title = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title)
                    title?.text = mContext!!.resources.getString(2131886577)
                }
            }
        }

        // Throws if no branch assigned siteInfoData. A query that finds nothing yields an empty
        // list, which passes this check.
        LTU.LE(TAG, "scheme_info:" + siteInfoData!!.size)
        if (siteInfoData!!.size > 0) {
            // The cast needs the returned list's runtime type to implement MutableList, otherwise
            // it throws ClassCastException. A new adapter and layout manager are built on every
            // call, so earlier scroll position and adapter state are discarded.
            mBenfSurveyListAdapter = BenfSurveyListAdapter(this, siteInfoData!! as MutableList<SiteDatum>, work_type)
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.layoutManager = LinearLayoutManager(mContext)
            }
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.adapter = mBenfSurveyListAdapter
            }
            // Hides the empty-state text that an earlier empty result may have shown.
            if (mView != null) {
                val mTxtNoDataFound: TextView? = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                mTxtNoDataFound?.visibility = View.GONE
            }
            mBenfSurveyListAdapter!!.notifyDataSetChanged()
        } else {
            // An empty list still gets a fresh adapter, so rows from the previous search are
            // cleared instead of left on screen.
            mBenfSurveyListAdapter = BenfSurveyListAdapter(this, siteInfoData as MutableList<SiteDatum>, work_type)
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.layoutManager = LinearLayoutManager(mContext)
            }
            if (mView != null) {
                val mRVSurveyList: RecyclerView? = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                mRVSurveyList?.adapter = mBenfSurveyListAdapter
            }
            mBenfSurveyListAdapter!!.notifyDataSetChanged()
            // Shown only after the empty adapter is attached. Every lookup here is skipped if the
            // fragment has no view yet.
            if (mView != null) {
                val mTxtNoDataFound: TextView? = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                mTxtNoDataFound?.visibility = View.VISIBLE
            }

        }
    }
}
