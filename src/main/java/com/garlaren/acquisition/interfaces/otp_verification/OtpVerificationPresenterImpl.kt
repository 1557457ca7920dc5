/*
 * Turns OTP screen actions into POST requests through AsyncInteractor and routes each response
 * back to the view by its tag constant. Each request method first checks connectivity, then builds
 * a string map of form fields and registers this object as the listener. When the reply comes
 * back, onRequestCompletion or onRequestCompletionError parses the JSON with Gson into the
 * matching model and calls the paired view callback. The view must also be a
 * VerificationCodeManualActivity, because the same object is used for progress, toasts and
 * preferences.
 */
package com.garlaren.acquisition.interfaces.otp_verification

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.resend_otp.ResendOtpModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.verify_otp.VerifyOtpModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.otp_verification_manual.VerificationCodeManualActivity

class OtpVerificationPresenterImpl(private val mIOtpVerificationView: IOtpVerificationView) : OnRequestListener, IOtpVerificationPresenter {


    /**
     * The cast runs at construction, so passing any other IOtpVerificationView throws
     * ClassCastException here.
     */
    private val mVerificationActivity = mIOtpVerificationView as VerificationCodeManualActivity
    private val mAsyncInteractor: AsyncInteractor = AsyncInteractor()
    /**
     * Holds the last parsed verify or resend error; the two list error branches use locals and
     * never touch it.
     */
    private var mErrorModel: ErrorModel? = null

    /**
     * Dispatches success by tag, and a tag that matches none of the four branches is dropped
     * without a callback.
     */
    override fun onRequestCompletion(i: Int, responseJson: String) {

        if (i == AppConstants.TAG_ID_VERIFY_OTP) {
            val mVerifyOtpModel = Gson().fromJson(responseJson, VerifyOtpModel::class.java)
            mIOtpVerificationView.onVerifyOtpSuccess(i, mVerifyOtpModel)
        } else if (i == AppConstants.TAG_ID_RESEND_OTP) {
            // Resend hides the spinner before parsing, while the verify branch above makes no
            // progress call on success.
            Utils.stopProgress(mVerificationActivity)
            val mResendOtpModel = Gson().fromJson(responseJson, ResendOtpModel::class.java)
            mIOtpVerificationView.onResendOtpSuccess(i, mResendOtpModel)
        } else if (i == AppConstants.TAG_ID_SCHEME_LIST) {
            val mSchemeListModel = Gson().fromJson(responseJson, SchemeListModel::class.java)
            mIOtpVerificationView.onSchemeListSuccess(i, mSchemeListModel)
        } else if (i == AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST) {
            val mDistrictVillageListModel =
                Gson().fromJson(responseJson, DistrictVillageListModel::class.java)
            mIOtpVerificationView.onDistrictVillageListSuccess(i, mDistrictVillageListModel)
        }


    }

    override fun onRequestCompletionError(i: Int, error: String) {


        if (i == AppConstants.TAG_ID_VERIFY_OTP) {
            // Stops the spinner started in verifyOtp; the resend error branch below makes no such
            // call.
            Utils.stopProgress(mVerificationActivity)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIOtpVerificationView.onVerifyOtpError(i, mErrorModel)
        } else if(i==AppConstants.TAG_ID_RESEND_OTP){
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIOtpVerificationView.onResendOtpError(i,mErrorModel)
        }else if (i == AppConstants.TAG_ID_SCHEME_LIST) {
            val mSchemeListError = Gson().fromJson(error, ErrorModel::class.java)
            mIOtpVerificationView.onSchemeListError(i, mSchemeListError)
        } else if (i == AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST) {
            val mDistrictVillageListError = Gson().fromJson(error, ErrorModel::class.java)
            mIOtpVerificationView.onDistrictVillageListError(i, mDistrictVillageListError)
        }
    }

    override fun verifyOtp(isReg: String?, otpCode: String?) {
        if (NetworkStatus.checkNetworkStatus(mVerificationActivity)) {
            Utils.showProgress(mVerificationActivity)
            val mHashMap: HashMap<String, String> = HashMap()
            // The user id is read from shared preferences and falls back to an empty string when
            // none is stored.
            mHashMap["user_id"] =
                ACU.MySP.getSPString(mVerificationActivity, ACU.USER_ID, "")
            // The !! throws NullPointerException for a null otpCode, after the progress is already
            // showing.
            mHashMap["opt_code"] = otpCode!!
            // Kotlin's nullable equals returns false for a null receiver. is_reg is added only for
            // exactly "1"; "01", " 1" or null leave the key out.
            if (isReg.equals("1",false))
            {
                mHashMap["is_reg"] = "1"
            }
            mAsyncInteractor.validateCredentialsAsync(
                this,
                AppConstants.methodPost,
                AppConstants.TAG_ID_VERIFY_OTP,
                AppConstants.URL.VERIFY_OTP.url,
                mHashMap
            )
        } else {
            // Offline, only a toast appears, and no request or progress starts.
            Utils.showToast(mVerificationActivity, "Please connect to internet")
        }
    }

    override fun resendOtp(value: String?) {
        if (NetworkStatus.checkNetworkStatus(mVerificationActivity)) {
            Utils.showProgress(mVerificationActivity)
            val mHashMap:HashMap<String,String> =HashMap()
            // Only user_id is sent, read from preferences with an empty default.
            mHashMap["user_id"] = ACU.MySP.getSPString(mVerificationActivity, ACU.USER_ID, "")
            mAsyncInteractor.validateCredentialsAsync(this,AppConstants.methodPost,AppConstants.TAG_ID_RESEND_OTP,AppConstants.URL.RESEND_OTP.url,mHashMap)
        } else {
            Utils.showToast(mVerificationActivity, "Please connect to internet")
        }
    }

    override fun getSchemeDetails(po_id: String) {
        // Unlike verify and resend, the list requests show no progress.
        if (NetworkStatus.checkNetworkStatus(mVerificationActivity)) {
            val mHashMap:HashMap<String,String> =HashMap()
            // A blank id is left out rather than sent empty: "  " trims to "", so the map stays
            // empty. " 12 " passes the check and is sent untrimmed as " 12 ".
            if (po_id.trim().toString() != "") {
                mHashMap["po_id"] = po_id
            }
            mAsyncInteractor.validateCredentialsAsync(
                this,
                AppConstants.methodPost,
                AppConstants.TAG_ID_SCHEME_LIST,
                AppConstants.URL.SCHEME_LIST.url,
                mHashMap
            )
        } else
        {
            Utils.showToast(mVerificationActivity, "Please connect to internet")
        }
    }

    override fun getDistrictVillageList(po_id: String) {
        if (NetworkStatus.checkNetworkStatus(mVerificationActivity)) {
            val mHashMap:HashMap<String,String> =HashMap()
            // Follows the same blank-id rule as getSchemeDetails, and an empty map is still
            // posted.
            if (po_id.trim().toString() != "") {
                mHashMap["po_id"] = po_id
            }
            mAsyncInteractor.validateCredentialsAsync(this,AppConstants.methodPost,AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST,AppConstants.URL.DISTRICT_VILLAGE.url,mHashMap)
        } else
        {
            Utils.showToast(mVerificationActivity, "Please connect to internet")
        }
    }






}
