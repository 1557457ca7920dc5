package com.garlaren.acquisition.view.activity

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.model.circle_list.CircleListModel
import com.garlaren.acquisition.model.division_list.DivisionListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.region_list.RegionListModel
import com.garlaren.acquisition.model.section_list.SectionListModel
import com.garlaren.acquisition.model.subdivision_list.SubdivisionListModel
import com.garlaren.acquisition.model.zone_list.ZoneListModel
import com.garlaren.acquisition.utils.LTU

/**
 * Receives the list callbacks for the dashboard, registration and submit-work views. Every list
 * callback, success or error, shares the single globalProgresss spinner.
 */
class MainDashboard : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener,
    IDashboardView, IRegistrationView, ISubmitWorkView {
    private var mContext: Context? = null

    override fun onCircleListError(requestCode: Int, mErrorModel: ErrorModel) {
        // The spinner is hidden first, before anything that can throw, so it never stays visible
        // after a reply.
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            // msg may be null, in which case the toast gets null and the log line reads
            // "error:null". Any failure while showing these is swallowed.
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCircleListSuccess(requestCode: Int, mCircleListModel: CircleListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        // A null result throws here, outside the try, and is not caught. The status must equal
        // "success" exactly, including case.
        if (mCircleListModel.result!!.status.equals("success")) {
            try {
                // Unlike the other lists, data is passed without !!, so a null list goes to
                // setCircleAdapter instead of throwing.
                setCircleAdapter(mCircleListModel.result!!.data)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mCircleListModel.result?.msg)
        }
    }

    override fun onZoneListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onZoneListSuccess(requestCode: Int, mZoneListModel: ZoneListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mZoneListModel.result!!.status.equals("success")) {
            try {
                // A null data list is caught below, so nothing is shown and no toast appears.
                setZoneAdapter(mZoneListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mZoneListModel.result?.msg)
        }
    }

    override fun onRegionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRegionListSuccess(requestCode: Int, mRegionListModel: RegionListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mRegionListModel.result!!.status.equals("success")) {
            try {
                // If data or region is null, the NPE is caught just below and the region list
                // stays empty, with no message.
                setRegionAdapter(mRegionListModel.result!!.data!!.region!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This is a separate try block, so a missing region list (region!! throwing) still
            // lets the designations load, and the reverse also holds.
            try {
                setDesignationAdapter(mRegionListModel.result!!.data!!.designation)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mRegionListModel.result?.msg)
        }
    }

    override fun onDivisionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDivisionListSuccess(
        requestCode: Int,
        mDivisionListModel: DivisionListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mDivisionListModel.result!!.status.equals("success")) {
            try {
                setDivisionAdapter(mDivisionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mDivisionListModel.result?.msg)
        }
    }

    override fun onSubDivisionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSubDivisionListSuccess(
        requestCode: Int,
        mSubdivisionListModel: SubdivisionListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mSubdivisionListModel.result!!.status.equals("success")) {
            try {
                setSubDivisionAdapter(mSubdivisionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mSubdivisionListModel.result?.msg)
        }
    }

    override fun onSectionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSectionListSuccess(requestCode: Int, mSectionListModel: SectionListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mSectionListModel.result!!.status.equals("success")) {
            try {
                setSectionAdapter(mSectionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mSectionListModel.result?.msg)
        }
    }

    override fun onForceUpdateSuccess(requestCode: Int,mForceUpdateModel: ForceUpdateModel) {
        // A status other than "success" is ignored silently, with no toast. This handler also
        // leaves the spinner alone.
        if (mForceUpdateModel.result!!.status.equals("success")) {
            try {
                // version data is a "-"-separated list of four integers
                val splitArray= mForceUpdateModel.result?.data?.split("-")
                // Fewer than four parts throws IndexOutOfBoundsException, and a non-numeric part
                // throws NumberFormatException. Both are caught below, so no update prompt
                // appears. Parts after the fourth are ignored. For example, "2-1-0-37" gives 2, 1,
                // 0 and 37.
                val majorVersion=splitArray!![0].toInt()
                val minorVersion=splitArray!![1].toInt()
                val fixVersion=splitArray!![2].toInt()
                val build=splitArray!![3].toInt()
                VersionUpdateConfirmation(majorVersion,minorVersion,fixVersion,build)
            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }

}
