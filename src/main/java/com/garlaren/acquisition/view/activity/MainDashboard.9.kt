package com.garlaren.acquisition.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.registration.RegistrationPresenterImpl
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.get_district.DistrictListModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.LinemanWorkFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import java.io.File

class MainDashboard : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, MultiVillageChooseActivityAdapter.IOnClickListener,
    SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {

    private var mContext: Context? = null

    private var mIRegistrationPresenter: RegistrationPresenterImpl? = null

    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null
    private var schemeList: List<Datum>? = null

    private var str_village_id = ""
    private var str_taluka_id = ""
    private var arrVillages: MutableList<com.garlaren.acquisition.model.village_list.Datum>? = null
    private var str_circle_name: String? = null
    /* Benificiary Details =========== start view ==================*/
    override fun onRegistrationSuccess(reqID: Int, mRegistrationModel: RegistrationModel) {
        // Profile values are saved only when the status is "success". Any other status stores
        // nothing and only shows the server message.
        if (mRegistrationModel.result!!.status == "success") {
            try {
                LTU.TOAST_L(mContext, mRegistrationModel.result!!.msg)
                findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.GONE
                findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility = View.GONE
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text =
                    mContext!!.resources.getString(R.string.benificiaries_list)
                setSchemeAdapter()
                mISubmitWorkPresenter!!.getSchemeDetails(
                    MySP.getSPString(
                        mContext,
                        ACU.USER_ID,
                        ""
                    )
                )
                MySP.setSPString(mContext, ACU.IS_MISSING, "0")
                MySP.setSPString(
                    mContext, ACU.USER_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_full_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ADDRESS,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_address)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.MOBILE_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_mobile_number)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.USER_EMAIL,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_email_id)!!.text.toString()
                )
                // str_taluka_id defaults to an empty string, so with no taluka chosen an empty
                // value is stored.
                MySP.setSPString(
                    mContext, ACU.TALUKA, str_taluka_id
                )
                MySP.setSPString(
                    mContext, ACU.ADHAR_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_adhar_no)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ACC_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_number)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ACC_HOLDER_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_holder_name)!!.text.toString()
                )
                // The spinner's display text is stored, not its position.
                MySP.setSPString(
                    mContext, ACU.ACC_TYPE,
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_account_type)!!.selectedItem.toString()
                )
                MySP.setSPString(
                    mContext, ACU.IFSC_CODE,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BANK_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.MICR_CODE,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BRANCH_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BRANCH_CITY,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.WORK_VILLAGES, str_village_id
                )

                // ACC_NO was just written from the account number field, so an empty account
                // number turns the navigation menu text black and shows the bank-details banner.
                if (MySP.getSPString(mContext, ACU.ACC_NO, "") == "") {
                    findViewById<NavigationView>(R.id.nav_view)!!.setTextColorForMenuItems(Color.BLACK)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_bank_details_marque)!!.visibility =
                        View.VISIBLE
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            LTU.TOAST_L(mContext, mRegistrationModel.result!!.msg)
        }
    }

    override fun onRegistrationError(reqID: Int, mErrorModel: ErrorModel) {
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /* Benificiary Details =========== Finish view ==================*/

    /* Bank Details =========== start view ==================*/
    override fun onBankDetailsSuccess(reqId: Int, mRegistrationModel: BankDetailsModel) {
        try {
            LTU.LE("MainDashboard", "" + mRegistrationModel.BANK)
            // Only bank, branch, city and MICR are filled from the lookup. The IFSC field keeps
            // what the user typed.
            findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name).setText(mRegistrationModel.BANK)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name).setText(mRegistrationModel.BRANCH)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city).setText(mRegistrationModel.CITY)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code).setText(mRegistrationModel.MICR)
            Utils.hideKeyboard(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBankDetailsError(reqId: Int, mErrorModel: String) {
        try {
            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
            LTU.LE("MainDashboard", "error:$mErrorModel")
            LTU.TIS(
                mContext,
                "MainDashboard",
                resources.getString(R.string.msg_invalid_ifsc)
            )
            // On a failed lookup the IFSC field shakes and its hint turns red. Its text is left as
            // typed, so the user can correct it.
            findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!.startAnimation(animShake)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!
                .setHintTextColor(resources.getColor(R.color.colorRedError))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /* Bank Details =========== Finish view ==========v========*/

    override fun onDistrictSuccess(id: Int, mDistrictListModel: DistrictListModel) {
        TODO("Not yet implemented")
    }

    override fun onDistrictError(id: Int, mErrorModel: ErrorModel) {
        TODO("Not yet implemented")
    }

    /** Taluka List **/
    override fun onTalukaListSuccess(id: Int, mTalukaListModel: TalukaListModel) {
        if (mTalukaListModel.result!!.status == "success") {
            try {
                setTalukaAdapter(mTalukaListModel.result!!.data!!)
                // Previously chosen villages are cleared once the new taluka list is set, so
                // villages from another taluka do not carry over. arrVillages must be non-null
                // here.
                arrVillages!!.clear()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            LTU.TOAST_L(mContext, mTalukaListModel.result?.msg)
        }

        // This runs after both the success and the failure branch, so every taluka response shows
        // the global progress bar and requests the division list. str_circle_name must already be
        // set, or the !! throws here.
        findViewById<ProgressBar>(R.id.globalProgresss)!!.visibility = View.VISIBLE
        mIRegistrationPresenter!!.getDivisionList(str_circle_name!!)

    }

    override fun onTalukaListError(id: Int, mErrorModel: ErrorModel) {
        try {
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            // The taluka adapter is reset with an empty list so talukas from an earlier response
            // are no longer offered.
            setTalukaAdapter(emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * position indexes schemeList, which must be loaded and long enough. Only the value
     * "verification" opens the lineman work screen. Any other stored value, including the empty
     * default, opens the survey report.
     */
    override fun onClickView(position: Int) {
        if (MySP.getSPString(mContext, ACU.VERIFICATION_ACQUISITION, "").equals("verification")) {
            val b = Bundle()
            val menuFragment = LinemanWorkFragment()
            b.putString("scheme_id", schemeList!![position].schemeId)
            b.putString("scheme_name", schemeList!![position].schemeName)
            b.putString("scheme_type", schemeList!![position].schemeType)
            MySP.setSPString(mContext, ACU.SCHEME_NAME, schemeList!![position].schemeName)
            menuFragment.arguments = b
            (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                .add(R.id.v_scheme_container, menuFragment).addToBackStack(null).commit()
        }else{
            // A progress indicator is started only on the survey path.
            Utils.showProgress(mContext)
            val b = Bundle()
            val menuFragment = SurveyReportFragment()
            b.putString("scheme_id", schemeList!![position].schemeId)
            // The survey screen is told this is a "new" user. Unlike the verification path, it
            // gets no scheme name or type in its arguments.
            b.putString("user_type", "new")
            MySP.setSPString(mContext, ACU.SCHEME_NAME, schemeList!![position].schemeName)
            menuFragment.arguments = b
            (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                .add(R.id.v_scheme_container, menuFragment).addToBackStack(null).commit()

              }

    }

    /**
     * mkdirs also creates any missing parent folders under the external storage root. If the
     * folder already exists, nothing is done.
     */
    private fun createDir() {
        try {
            val dir =
                File(Environment.getExternalStorageDirectory().toString() + "/RMS_Survey/Benf_images/")
            if (!dir.exists()) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
            // Failures here are only printed, and the caller continues.
            e.printStackTrace()
        }

    }
}
