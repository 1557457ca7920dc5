/*
 * Runs the login screen's requests (login, forgot password, scheme list and force update) through
 * AsyncInteractor, with this presenter as the listener. Each request carries its own tag id.
 * onRequestCompletion and onRequestCompletionError use that tag to choose the Gson model and the
 * ILoginView callback. The view must be a LoginActivity, which supplies the context for network
 * checks, shared-preference reads, toasts and progress.
 */
package com.garlaren.acquisition.interfaces.login

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.forgot_password.ForgotPasswordModel
import com.garlaren.acquisition.model.login.LoginModel
import com.garlaren.acquisition.model.login.error.LoginErrorModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.ACU.USER_TOKEN
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_FORCE_UPDATE
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_FORGOT_PASSWORD
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_LOGIN
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_SCHEME_LIST
import com.garlaren.acquisition.utils.AppConstants.URL
import com.garlaren.acquisition.utils.AppConstants.methodPost
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.LoginActivity

import org.json.JSONException

class LoginPresenterImpl(private val mILoginView: ILoginView) : OnRequestListener, ILoginPresenter {
    private val mLoginActivity: LoginActivity
    private val mAsyncInteractor: AsyncInteractor
    /**
     * Each lateinit field is assigned in the same branch that reads it, so none is read before
     * being set.
     */
    private lateinit var mLoginModel: LoginModel
    private lateinit var mLoginErrorModel: LoginErrorModel
    private lateinit var mForgotPasswordModel: ForgotPasswordModel
    private lateinit var mErrorModel: ErrorModel
    private lateinit var mSchemeListModel: SchemeListModel

    init {
        // Throws ClassCastException unless the view is a LoginActivity.
        mLoginActivity = mILoginView as LoginActivity
        this.mAsyncInteractor = AsyncInteractor()
    }

    override fun loginApiCall(username: String, password: String) {
        if (NetworkStatus.checkNetworkStatus(mLoginActivity)) {
            val mMap = HashMap<String, String>()
            // Blank values are left out of the map. For example, a username of three spaces trims
            // to "" and no email key is sent.
            if (!(username.trim().toString() == ""))
                mMap["email"] = username
            if (!(password.trim().toString() == ""))
                mMap["password"] = password
            // Falls back to the text "not available" when no FCM id has been stored.
            mMap["fcm_token"] = ACU.MySP.getSPString(mLoginActivity, ACU.FCM_REG_ID, "not available")
            // login_from is always sent as "1", whatever the inputs are.
            mMap["login_from"] = "1"
            mAsyncInteractor.validateCredentialsAsync(this, methodPost, TAG_ID_LOGIN, URL.LOGIN.url, mMap)
        } else {
            Utils.showToast(mLoginActivity, "Please connect to internet")
            // This method shows no progress itself, but when offline it stops any indicator
            // already showing on the activity.
            Utils.stopProgress(mLoginActivity)
        }
    }

    override fun forgotPasswordApiCall(username: String) {
        if (NetworkStatus.checkNetworkStatus(mLoginActivity)) {
            // Progress shown here is stopped by the forgot-password branch of whichever callback
            // arrives.
            Utils.showProgress(mLoginActivity)
            val mMap = HashMap<String, String>()
            mMap["email"] = username
            mAsyncInteractor.validateCredentialsAsync(this, methodPost, TAG_ID_FORGOT_PASSWORD, URL.FORGOT_PASSWORD.url, mMap)
        } else {
            Utils.showToast(mLoginActivity, "Please connect to internet")
        }
    }


    override fun getSchemeDetails(po_id:String) {
        if (NetworkStatus.checkNetworkStatus(mLoginActivity)) {
            val mMap = HashMap<String, String>()
            if (!(po_id.trim().toString() == ""))
                // A blank po_id is left out, so the request may go with an empty map.
                mMap["po_id"] = po_id
            mAsyncInteractor.validateCredentialsAsync(this, methodPost, TAG_ID_SCHEME_LIST, URL.SCHEME_LIST.url, mMap)
        } else {
            Utils.showToast(mLoginActivity, "Please connect to internet")
        }
    }


    override fun getForceUpdate() {
        if (NetworkStatus.checkNetworkStatus(mLoginActivity!!)) {
            val mMap = HashMap<String, String>()
            // The stored token defaults to "", so a missing token and an empty one both leave
            // user_token out of the request.
            if (!ACU.MySP.getSPString(mLoginActivity,ACU.USER_TOKEN,"").equals("")){
                mMap["user_token"] = MySP.getSPString(mLoginActivity,USER_TOKEN,"")
            }
            // When offline, this method does nothing: no toast and no callback.
            mAsyncInteractor.validateCredentialsAsync(this, methodPost, TAG_ID_FORCE_UPDATE, URL.FORCE_UPDATE.url, mMap)
        }
    }

    @Throws(JSONException::class)
    override fun onRequestCompletion(tagId: Int, responseJson: String) {
        // Of the success branches, only forgot password stops the progress indicator.
        if (tagId == TAG_ID_LOGIN) {
            mLoginModel = Gson().fromJson(responseJson, LoginModel::class.java)
            mILoginView.onLoginSuccess(tagId, mLoginModel)
        } else if (tagId == TAG_ID_FORGOT_PASSWORD) {
            Utils.stopProgress(mLoginActivity)
            mForgotPasswordModel = Gson().fromJson(responseJson, ForgotPasswordModel::class.java)
            mILoginView.onForgotPasswordSuccess(tagId, mForgotPasswordModel)
        } else if (tagId == TAG_ID_SCHEME_LIST) {
            mSchemeListModel = Gson().fromJson(responseJson, SchemeListModel::class.java)
            mILoginView.onSchemeListSuccess(tagId,mSchemeListModel)
        } else if (tagId == TAG_ID_DISTRICT_VILLAGE_LIST) {
            val model = Gson().fromJson(responseJson, DistrictVillageListModel::class.java)
            mILoginView.onDistrictVillageListSuccess(tagId,model)

        } else if (tagId == TAG_ID_FORCE_UPDATE) {
            LTU.LE("Request Completion Response", responseJson)
            val model = Gson().fromJson(responseJson, ForceUpdateModel::class.java)
            // Gson gives null for an empty body, and the !! then throws before
            // onForceUpdateSuccess is called.
            mILoginView.onForceUpdateSuccess(tagId,model!!)
            LTU.LE("Request Completion Response1", responseJson)
        }
    }

    override fun onRequestCompletionError(tagId: Int, error: String) {
        if (tagId == TAG_ID_LOGIN) {
            // Login errors use LoginErrorModel, while every other tag parses into the shared
            // ErrorModel field.
            mLoginErrorModel = Gson().fromJson(error, LoginErrorModel::class.java)
            mILoginView.onLoginError(tagId, mLoginErrorModel)
        } else if (tagId == TAG_ID_FORGOT_PASSWORD) {
            Utils.stopProgress(mLoginActivity)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            // Only the message text reaches the view. If result is null, the safe call makes
            // toString produce the four-letter string "null".
            mILoginView.onForgotPasswordError(tagId, mErrorModel.result?.msg.toString())
        } else if (tagId == TAG_ID_SCHEME_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mILoginView.onSchemeListError(tagId,mErrorModel)
        } else if (tagId == TAG_ID_DISTRICT_VILLAGE_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mILoginView.onDistrictVillageListError(tagId,mErrorModel)
        }else if (tagId == TAG_ID_FORCE_UPDATE){
            // The ErrorModel field is shared by several tags, so it holds whichever error arrived
            // last.
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mILoginView.onForceUpdateError(tagId,mErrorModel!!)
        }
    }
}
