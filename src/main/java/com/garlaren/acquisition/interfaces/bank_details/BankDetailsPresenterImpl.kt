/*
 * Connects the bank details screen to the network layer. Each public call checks connectivity,
 * shows a progress indicator and sends the request through AsyncInteractor with a request id. The
 * result arrives back through the OnRequestListener callbacks, which compare that id to pick a
 * branch. The callbacks stop the progress indicator, parse the body with Gson into a typed model
 * and pass it to the matching view method. The view given to the constructor must be a
 * BankDetailsFragment, and its mContext must be non-null whenever a method here runs, because
 * every method dereferences it with !!.
 */
package com.garlaren.acquisition.interfaces.bank_details

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_bank_details.UpdateBankDetails
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.BankDetailsFragment

import java.util.HashMap

class BankDetailsPresenterImpl(private val mIBankDetailsView: IBankDetailsView) : OnRequestListener, IBankDetailsPresenter {

    /**
     * Set in init by casting the view. Passing any IBankDetailsView that is not a
     * BankDetailsFragment throws ClassCastException at construction.
     */
    private val mBankDetailsFragment: BankDetailsFragment

    private val mAsyncInteractor: AsyncInteractor

    /**
     * Holds the error parsed most recently. Both error branches write it, so after a callback it
     * reflects whichever request failed last.
     */
    private var mErrorModel: ErrorModel? = null

    init {
        this.mBankDetailsFragment = mIBankDetailsView as BankDetailsFragment
        this.mAsyncInteractor = AsyncInteractor()
    }

    override fun updateBankDetails(
        account_number: String,
        account_holder_name: String,
        account_type: String,
        ifsc_code: String,
        bank_name: String,
        micr_code: String,
        branch_name: String,
        branch_city: String
    ) {
        // When there is no network, nothing is sent and only a toast appears. When the request is
        // sent, the progress indicator shown here stays visible until a completion callback stops
        // it.
        if (NetworkStatus.checkNetworkStatus(mBankDetailsFragment.mContext!!)) {
            Utils.showProgress(mBankDetailsFragment.mContext!!)
            // All eight fields are sent as given, with no validation, under the same keys as the
            // parameter names.
            val params = HashMap<String, String>()
            params["account_number"] = account_number
            params["account_holder_name"] = account_holder_name
            params["account_type"] = account_type
            params["ifsc_code"] = ifsc_code
            params["bank_name"] = bank_name
            params["micr_code"] = micr_code
            params["branch_name"] = branch_name
            params["branch_city"] = branch_city
            mAsyncInteractor.validateCredentialsAsync(
                this,
                AppConstants.methodPost,
                AppConstants.TAG_ID_UPDATE_BANK_DETAILS,
                AppConstants.URL.UPDATE_BANK_DETAILS.url,
                params
            )
        } else {
            Utils.showToast(mBankDetailsFragment.mContext!!, "Please connect to internet")
        }
    }

    override fun bankDetails(ifscCode: String) {
        if (NetworkStatus.checkNetworkStatus(mBankDetailsFragment.mContext!!)) {
            Utils.showProgress(mBankDetailsFragment.mContext!!)
            val params = HashMap<String, String>()
            // The IFSC code is appended directly to IFSC_URL and sent as a GET with no body.
            // TAG_ID_BANK_DETAILS is the id that routes the reply to the second branch of each
            // callback.
            mAsyncInteractor.validateCredentialsAsync(
                this,
                AppConstants.methodGet,
                AppConstants.TAG_ID_BANK_DETAILS,
                AppConstants.IFSC_URL + ifscCode
            )
        } else {
            Utils.showToast(mBankDetailsFragment.mContext!!, "Please connect to internet")
        }
    }
    /**
     * Only the two known request ids are handled. For any other id nothing happens, and a progress
     * indicator shown for that request stays on screen.
     */
    override fun onRequestCompletion(requestId: Int, responseJson: String) {

        if (requestId == AppConstants.TAG_ID_UPDATE_BANK_DETAILS) {
            // The progress indicator is stopped before parsing, so it is hidden even if Gson then
            // throws on malformed JSON.
            Utils.stopProgress(mBankDetailsFragment.mContext)
            LTU.LE("Request Completion Response", responseJson)
            val mUpdateBankDetails = Gson().fromJson(responseJson, UpdateBankDetails::class.java)
            mIBankDetailsView.onUpdateBankDetailsSuccess(requestId, mUpdateBankDetails)
            LTU.LE("Request Completion Response1", responseJson)
        }else if(requestId == AppConstants.TAG_ID_BANK_DETAILS){
            Utils.stopProgress(mBankDetailsFragment.mContext)
            LTU.LE("Request Completion Response", responseJson)
            val mBankDetails = Gson().fromJson(responseJson, BankDetailsModel::class.java)
            // Gson returns null for an empty response body, and the !! then turns that null into a
            // NullPointerException rather than calling the view.
            mIBankDetailsView.onBankDetailsSuccess(requestId,mBankDetails!!)
            LTU.LE("Request Completion Response1", responseJson)
        }

    }

    /**
     * The error text is parsed as JSON into ErrorModel, and the request id picks the branch in the
     * same way as on success.
     */
    override fun onRequestCompletionError(requestId: Int, error: String) {
        if (requestId == AppConstants.TAG_ID_UPDATE_BANK_DETAILS) {
            Utils.stopProgress(mBankDetailsFragment.mContext)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            // If the error body is empty or is the JSON literal null, parsing yields null and the
            // !! throws before the view is notified.
            mIBankDetailsView.onUpdateBankDetailsError(requestId, mErrorModel!!)
        }else if(requestId == AppConstants.TAG_ID_BANK_DETAILS){
            Utils.stopProgress(mBankDetailsFragment.mContext)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIBankDetailsView.onBankDetailsError(requestId, mErrorModel!!)
        }
    }
}
