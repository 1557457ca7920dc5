/*
 * Presenter that sits between the dashboard screen and AsyncInteractor. Each request method checks
 * the network and builds a parameter map. It sends the map with a tag id and passes this presenter
 * as the listener. The interactor later calls onRequestCompletion or onRequestCompletionError with
 * that tag. The tag picks which Gson model to parse and which IDashboardView callback gets the
 * result. The view passed in must also be a MainDashboard, which serves as the context for
 * progress dialogs, toasts and shared-preference reads.
 */
package com.garlaren.acquisition.interfaces.dashboard

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.sales_report.SalesReportModel
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.model.village_list.VillageListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard

class DashboardPresenterImpl(private val mIDashboardView: IDashboardView) : OnRequestListener {
    /**
     * Same object as mIDashboardView, cast to MainDashboard so it can be passed where a context is
     * needed.
     */
    private val mMainDashboard: MainDashboard
    private val mAsyncInteractor: AsyncInteractor = AsyncInteractor()
    /**
     * Holds only the most recently parsed error; each error branch assigns it just before reading
     * it, so the lateinit is never read unset here.
     */
    private lateinit var mErrorModel: ErrorModel

    init {
        // Any IDashboardView that is not a MainDashboard makes this cast throw ClassCastException
        // at construction.
        this.mMainDashboard = mIDashboardView as MainDashboard
    }

    /**
     * Routes a failed request by its tag; a tag matching no branch is silently ignored.
     */
    override fun onRequestCompletionError(TagId: Int, Error: String) {

         if (TagId == AppConstants.TAG_ID_SALES_REPORT) {
            // Error is expected to be ErrorModel JSON; malformed JSON makes Gson throw before the
            // view is notified.
            mErrorModel = Gson().fromJson(Error, ErrorModel::class.java)
            mIDashboardView.onSaleReportError(TagId, mErrorModel)
        } else if (TagId == AppConstants.TAG_ID_USER_REGISTRATION) {
            Utils.stopProgress(mMainDashboard)
            mErrorModel = Gson().fromJson(Error, ErrorModel::class.java)
            mIDashboardView.onRegistrationError(TagId, mErrorModel)
        } else if (TagId == AppConstants.TAG_ID_BANK_DETAILS) {
            Utils.stopProgress(mMainDashboard)
            // Unlike the other branches, the bank-details error is passed on as the raw string,
            // matching the String parameter in IDashboardView.
            mIDashboardView.onBankDetailsError(TagId, Error)
        } else if (TagId == AppConstants.TAG_ID_TALUKA_LIST) {
            mErrorModel = Gson().fromJson(Error, ErrorModel::class.java)
            mIDashboardView.onTalukaListError(TagId, mErrorModel)
        } else if (TagId == AppConstants.TAG_ID_VILLAGE_LIST) {
            Utils.stopProgress(mMainDashboard)
            mErrorModel = Gson().fromJson(Error, ErrorModel::class.java)
            mIDashboardView.onGetVillagesError(TagId, mErrorModel)
        } else if (TagId == AppConstants.TAG_ID_FORCE_UPDATE) {
            mErrorModel = Gson().fromJson(Error, ErrorModel::class.java)
            mIDashboardView.onForceUpdateError(TagId, mErrorModel)
        }
    }
    /**
     * Routes a successful reply by tag; each tag fixes the model class that ResponseJson is parsed
     * into and the view callback that receives it.
     */
    override fun onRequestCompletion(TagId: Int, ResponseJson: String) {
        if(TagId== AppConstants.TAG_ID_SALES_REPORT){
            Utils.stopProgress(mMainDashboard)
            val model = Gson().fromJson(ResponseJson, SalesReportModel::class.java)
            mIDashboardView.onSaleReportSuccess(TagId, model)
        }
      else if(TagId== AppConstants.TAG_ID_USER_REGISTRATION){
            Utils.stopProgress(mMainDashboard)
            LTU.LE("Request Completion Response",ResponseJson)
            val model = Gson().fromJson(ResponseJson, RegistrationModel::class.java)
            mIDashboardView.onRegistrationSuccess(TagId, model)
            // This second log runs only if the view callback returns without throwing.
            LTU.LE("Request Completion Response1",ResponseJson)

        }
        else if(TagId== AppConstants.TAG_ID_BANK_DETAILS){
            Utils.stopProgress(mMainDashboard)
            LTU.LE("Request Completion Response",ResponseJson)
            val model = Gson().fromJson(ResponseJson, BankDetailsModel::class.java)
            mIDashboardView.onBankDetailsSuccess(TagId, model)
            LTU.LE("Request Completion Response1",ResponseJson)

        }
        else if(TagId== AppConstants.TAG_ID_TALUKA_LIST){
            LTU.LE("Request Completion Response",ResponseJson)
            val model = Gson().fromJson(ResponseJson, TalukaListModel::class.java)
            mIDashboardView.onTalukaListSuccess(TagId, model)
            LTU.LE("Request Completion Response1",ResponseJson)

        }
        else if(TagId== AppConstants.TAG_ID_VILLAGE_LIST){
            Utils.stopProgress(mMainDashboard)
            LTU.LE("Request Completion Response",ResponseJson)
            val model = Gson().fromJson(ResponseJson, VillageListModel::class.java)
            mIDashboardView.onGetVillagesSuccess(TagId, model)
            LTU.LE("Request Completion Response1",ResponseJson)

        }
        else if(TagId== AppConstants.TAG_ID_FORCE_UPDATE){
            LTU.LE("Request Completion Response",ResponseJson)
            val model = Gson().fromJson(ResponseJson, ForceUpdateModel::class.java)
            mIDashboardView.onForceUpdateSuccess(TagId, model)
            LTU.LE("Request Completion Response1",ResponseJson)

        }
    }


    /**
     * Only the fields below are sent; the bank fields, like the other optional ones, only when
     * filled in.
     */
    fun userRegistration(full_name: String,
                         address: String,
                         mobile: String,
                         email: String,
                         adhar_no: String,
                         password: String,
                         account_number: String,
                         account_holder_name: String,
                         account_type: String,
                         ifsc_code: String,
                         bank_name: String,
                         micr_code: String,
                         branch_name: String,
                         branch_city: String,
                         dist_id: String,
                         strTalukaId: String,
                         strVillages: String,strRegionId :String,strZoneId:String,strCircleId :String,strDivId:String,strSubdivId:String,strSectionId:String,strPlaceOfWorking:String,strDesignation:String,strEmployeeNumber:String,division:String,subdivision:String,section:String) {
        // When offline, nothing is sent and no view callback fires; the user only sees a toast.
        if (NetworkStatus.checkNetworkStatus(mMainDashboard)) {
            Utils.showProgress(mMainDashboard)
            // Becomes the POST parameter map; keys are the server field names.
            val map = HashMap<String, String>()
            map["full_name"] = full_name
            map["mobile"] = mobile
            map["address"] = address
            map["email"] = email
            map["dist_id"] =  dist_id
            // Empty Aadhaar number and empty password are left out of the request entirely.
            if (!adhar_no.equals("")) {
                    map["adhar_no"] = adhar_no
            }
            if (!password.equals("")) {
                    map["password"] = password
            }
            // Adds each bank field under its own key, skipping any that are empty.
            for ((key, value) in listOf("account_number" to account_number, "account_holder_name" to account_holder_name,
                    "account_type" to account_type, "ifsc_code" to ifsc_code, "bank_name" to bank_name,
                    "micr_code" to micr_code, "branch_name" to branch_name, "branch_city" to branch_city))
                if (value != "") map[key] = value
            // These ids are omitted when empty or "0": strRegionId "0" adds no reg_id key, while
            // "14" sends reg_id=14.
            if (!strRegionId.equals("") && !strRegionId.equals("0")) {
                map["reg_id"] = strRegionId
            }
            if (!strZoneId.equals("")&& !strZoneId.equals("0")) {
                map["zone_id"] = strZoneId
            }
            if (!strCircleId.equals("")&& !strCircleId.equals("0")) {
                map["circle_id"] = strCircleId
            }
            if (!strDivId.equals("")&& !strDivId.equals("0")) {
                map["div_id"] = strDivId
            }
            if (!strSubdivId.equals("")&& !strSubdivId.equals("0")) {
                map["sub_div"] = strSubdivId
            }
            if (!strSectionId.equals("")&& !strSectionId.equals("0")) {
                map["section"] = strSectionId
            }
            if (!strPlaceOfWorking.equals("")&& !strPlaceOfWorking.equals("0")) {
                map["place_woking"] = strPlaceOfWorking
            }
            if (!strDesignation.equals("")&& !strDesignation.equals("0")) {
                map["desig_id"] = strDesignation
            }
            if (!strEmployeeNumber.equals("")&& !strEmployeeNumber.equals("0")) {
                map["emp_num"] = strEmployeeNumber
            }
            // The name fields are checked only for empty, so a value of "0" is still sent.
            if (!division.equals("")) {
                map["div_name"] = division
            }
            if (!subdivision.equals("")) {
                map["sub_div_name"] = subdivision
            }
            if (!section.equals("")) {
                map["section_name"] = section
            }
            // taluka_id and village_id are always sent, even when empty.
            map["taluka_id"] = strTalukaId
            map["village_id"] = strVillages
            map["device_type"] = "0"
            // fcm_id and user_id come from shared preferences, with an empty default when nothing
            // is stored.
            map["fcm_id"] = "" + ACU.MySP.getSPString(mMainDashboard, ACU.FCM_REG_ID, "")
            map["user_id"] = "" + ACU.MySP.getSPString(mMainDashboard, ACU.USER_ID, "")
            // The registration tag routes the reply to the registration branches of the two
            // callbacks above.
            this.mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_USER_REGISTRATION, AppConstants.URL.USER_REGISTRATION.url, map)
        } else {
            Utils.showToast(mMainDashboard, "Please connect to internet")
        }

    }


    /**
     * Sends a GET to IFSC_URL with the code appended, e.g. "ABCD0123456" gives IFSC_URL +
     * "ABCD0123456". No parameters go in a body.
     */
    fun bankDetails(ifscCode: String) {
        if (NetworkStatus.checkNetworkStatus(mMainDashboard)) {
            Utils.showProgress(mMainDashboard)
            val map = HashMap<String, String>()
            // Uses the interactor overload that takes no parameter map.
            this.mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodGet,
                    AppConstants.TAG_ID_BANK_DETAILS, AppConstants.IFSC_URL+ifscCode)
        } else {
            Utils.showToast(mMainDashboard, "Please connect to internet")
        }
    }

    /**
     * Unlike the other requests, this one shows no progress dialog and no offline toast.
     */
    fun getForceUpdate() {
        if (NetworkStatus.checkNetworkStatus(mMainDashboard)) {
            val map = HashMap<String, String>()
            // user_token is added only when a non-empty token is stored; otherwise the map is sent
            // empty.
            if(!ACU.MySP.getSPString( mMainDashboard, ACU.USER_TOKEN,"").equals("")){
                    map["user_token"] = ""+ACU.MySP.getSPString( mMainDashboard, ACU.USER_TOKEN, "")
            }
            // The reply arrives under the force-update tag, whose branches do not touch the
            // progress dialog.
            this.mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_FORCE_UPDATE, AppConstants.URL.FORCE_UPDATE.url, map)
        }

    }


}
