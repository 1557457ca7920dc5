/*
 * Sends password-change requests for a settings screen and turns the replies into view callbacks.
 * changePassword checks connectivity, shows a progress indicator and posts both passwords through
 * an AsyncInteractor, with this object as listener. The interactor later calls onRequestCompletion
 * or onRequestCompletionError with the change-password tag. Each callback stops the progress
 * indicator, parses the JSON with Gson and hands the model to the view.
 */
package com.garlaren.acquisition.interfaces.settings

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.settings.SettingsModel
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.SettingsFragment

class SettingsPresenterImpl(private val mISettingsView: ISettingsView) : OnRequestListener, ISettingsPresenter {
    private val mSettingsFragment: SettingsFragment
    private var mSettingsModel: SettingsModel? = null
    private var mErrorModel: ErrorModel? = null
    private var TAG = "SettingsPresenterImpl"

    private val mAsyncInteractor: AsyncInteractor

    init {
        // The view must be a SettingsFragment, or this cast throws ClassCastException during
        // construction; the fragment supplies the contexts for progress, toasts and the network
        // check.
        this.mSettingsFragment = mISettingsView as SettingsFragment
        mAsyncInteractor = AsyncInteractor()
    }

    override fun onRequestCompletion(tagId: Int, responseJson: String) {
        // Replies carrying any other tag are ignored.
        if (tagId == AppConstants.TAG_ID_CHANGE_PASSWORD) {
            Utils.stopProgress(mSettingsFragment.context)
            mSettingsModel = Gson().fromJson(responseJson, SettingsModel::class.java)
            mISettingsView.onChangePasswordSuccess(tagId, mSettingsModel!!)
        }
    }

    override fun onRequestCompletionError(tagId: Int, error: String) {
        if (tagId == AppConstants.TAG_ID_CHANGE_PASSWORD) {
            Utils.stopProgress(mSettingsFragment.context)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISettingsView.onChangePasswordError(tagId, mErrorModel!!)

            Utils.stopProgress(mSettingsFragment.context)
        }
    }

    override fun changePassword(old_password: String, new_password: String) {
        if (NetworkStatus.checkNetworkStatus(mSettingsFragment.mContext!!)) {

            // Progress is shown before the request is posted, so the completion callbacks have an
            // indicator to stop.
            Utils.showProgress(mSettingsFragment.mContext!!)

            val mMapList = HashMap<String, String>()
            mMapList.put("old_password", old_password)
            mMapList.put("new_password", new_password)

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_CHANGE_PASSWORD, AppConstants.URL.CHANGE_PASSWORD.url, mMapList)

        } else {
            Utils.showToast(mSettingsFragment.mContext!!, "Please connect to internet")
        }
    }
}
