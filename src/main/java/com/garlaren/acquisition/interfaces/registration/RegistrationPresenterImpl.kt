/*
 * Runs the registration screen's server calls and routes each reply back to the screen. Every
 * request method first checks connectivity. It then builds a form map, or for the bank lookup a
 * URL, and hands it to one shared AsyncInteractor with a request id and with this presenter as
 * listener. The interactor reports back through onRequestCompletion or onRequestCompletionError
 * with that same id. Each id is matched to one Gson model class and one view callback, so a
 * request and its reply handler must use the same AppConstants tag. The constructor accepts only a
 * MainDashboard as the view.
 */
package com.garlaren.acquisition.interfaces.registration

import android.content.Context

import com.google.gson.Gson
import com.garlaren.acquisition.R
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.circle_list.CircleListModel
import com.garlaren.acquisition.model.division_list.DivisionListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.get_district.DistrictListModel
import com.garlaren.acquisition.model.region_list.RegionListModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.section_list.SectionListModel
import com.garlaren.acquisition.model.subdivision_list.SubdivisionListModel
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.model.verify_employee_number.VerifyEmpNumberModel
import com.garlaren.acquisition.model.village_list.VillageListModel
import com.garlaren.acquisition.model.zone_list.ZoneListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard

import java.util.HashMap

/**
 * RegistrationPresenterImpl which mediates between the registration view and the network layer.
 */

class RegistrationPresenterImpl
(private val mIRegistrationView: IRegistrationView, viewType: Int) : OnRequestListener, IRegistrationPresenter {

    // One interactor serves every request; because `this` is passed as the listener each time, all
    // replies arrive at the two completion methods below.
    private val mAsyncInteractor: AsyncInteractor
    private var TAG = "RegistrationPresenterImpl"

    // Used for the network check, the toasts and the shared preference read.
    private val mContext: Context
    // Overwritten by each registration reply; the view gets the same object, so the field only
    // holds the latest parsed result.
    private var mRegistrationModel: RegistrationModel? = null
    // Shared by every error branch, so it holds whichever request failed most recently, not the
    // last registration error.
    private var mErrorModel: ErrorModel? = null
    // Like mRegistrationModel, these keep only the latest parsed bank and district replies; the
    // other list replies are parsed into locals instead.
    private var mBankDetailsModel: BankDetailsModel? = null
    private var mDistrictListModel: DistrictListModel? = null

    init {
        mAsyncInteractor = AsyncInteractor()

        // The view is the MainDashboard. viewType 0 uses the dashboard itself as the context; any
        // other value uses its mContext, and a null mContext throws at the !!. A view of another
        // class throws ClassCastException.
        mContext = if (viewType == 0) {
            (mIRegistrationView as MainDashboard)
        } else {
            (mIRegistrationView as MainDashboard).mContext!!
        }
    }

    // Picks the branch by requestId, parses the body with a new Gson into that request's model,
    // and calls the matching view success method. An id that matches no branch is ignored without
    // any callback. The `!!` on each parsed model throws if Gson yields null. Outside the
    // employee-number branch, a parse failure propagates to the caller of this listener.
    override fun onRequestCompletion(requestId: Int, responseJson: String) {
        if (requestId == AppConstants.TAG_ID_USER_REGISTRATION) {
            LTU.LE("Request Completion Response", responseJson)
            // Stored in the field and also passed to the view, so both see the same instance.
            mRegistrationModel = Gson().fromJson(responseJson, RegistrationModel::class.java)
            mIRegistrationView.onRegistrationSuccess(requestId, mRegistrationModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_BANK_DETAILS) {
            LTU.LE("Request Completion Response", responseJson)
            mBankDetailsModel = Gson().fromJson(responseJson, BankDetailsModel::class.java)
            mIRegistrationView.onBankDetailsSuccess(requestId, mBankDetailsModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_DISTRICT_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            mDistrictListModel = Gson().fromJson(responseJson, DistrictListModel::class.java)
            mIRegistrationView.onDistrictSuccess(requestId, mDistrictListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_TALUKA_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mTalukaListModel = Gson().fromJson(responseJson, TalukaListModel::class.java)
            mIRegistrationView.onTalukaListSuccess(requestId, mTalukaListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_VILLAGE_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mGetVillagesModel = Gson().fromJson(responseJson, VillageListModel::class.java)
            mIRegistrationView.onGetVillagesSuccess(requestId, mGetVillagesModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_REGION_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mRegionListModel = Gson().fromJson(responseJson, RegionListModel::class.java)
            mIRegistrationView.onRegionListSuccess(requestId, mRegionListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_ZONE_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mZoneListModel = Gson().fromJson(responseJson, ZoneListModel::class.java)
            mIRegistrationView.onZoneListSuccess(requestId, mZoneListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_CIRCLE_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mCircleListModel = Gson().fromJson(responseJson, CircleListModel::class.java)
            mIRegistrationView.onCircleListSuccess(requestId, mCircleListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_DIVISION_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mDivisionListModel = Gson().fromJson(responseJson, DivisionListModel::class.java)
            mIRegistrationView.onDivisionListSuccess(requestId, mDivisionListModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        } else if (requestId == AppConstants.TAG_ID_SUBDIVISION_LIST) {
            // The subdivision and section branches log the response once instead of twice, which
            // is the only difference from the branches above.
            LTU.LE("Request Completion Response", responseJson)
            val mSubDivisionListModel = Gson().fromJson(responseJson, SubdivisionListModel::class.java)
            mIRegistrationView.onSubDivisionListSuccess(requestId, mSubDivisionListModel!!)
        } else if (requestId == AppConstants.TAG_ID_SECTION_LIST) {
            LTU.LE("Request Completion Response", responseJson)
            val mSectionListModel = Gson().fromJson(responseJson, SectionListModel::class.java)
            mIRegistrationView.onSectionListSuccess(requestId, mSectionListModel!!)
        } else if (requestId == AppConstants.TAG_ID_VERIFY_EMP_NO) {
            // This is the one success branch that catches exceptions: a body that cannot be
            // parsed, or a null model, ends in a long toast with the server-down text and no view
            // callback.
            try {
                LTU.LE("Request Completion Response", responseJson)
                val mVerifyEmpNumberModel = Gson().fromJson(responseJson, VerifyEmpNumberModel::class.java)
                mIRegistrationView.onVerifyEmpNoSuccess(requestId, mVerifyEmpNumberModel!!)
            } catch (e: Exception) {
                e.printStackTrace()
                LTU.TOAST_L(mContext, mContext.resources.getString(R.string.server_is_down))
            }

        }
    }

    // Mirrors onRequestCompletion. The error body is parsed as ErrorModel JSON and sent to the
    // view's matching error method, except for the bank lookup. Ids that match no branch are
    // dropped.
    override fun onRequestCompletionError(requestId: Int, error: String) {
        if (requestId == AppConstants.TAG_ID_USER_REGISTRATION) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onRegistrationError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_BANK_DETAILS) {
            // The bank lookup error is forwarded as the raw string, with no ErrorModel parsing, so
            // the view's bank-details error handler receives whatever text the interactor
            // reported.
            mIRegistrationView.onBankDetailsError(requestId, error)
        } else if (requestId == AppConstants.TAG_ID_DISTRICT_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onDistrictError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_TALUKA_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onTalukaListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_VILLAGE_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onGetVillagesError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_REGION_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onRegionListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_ZONE_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onZoneListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_CIRCLE_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onCircleListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_DIVISION_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onDivisionListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_SUBDIVISION_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onSubDivisionListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_SECTION_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIRegistrationView.onSectionListError(requestId, mErrorModel!!)
        } else if (requestId == AppConstants.TAG_ID_VERIFY_EMP_NO) {
            // As on the success side, only the employee-number error path catches a parse failure
            // and turns it into the server-down toast.
            try {
                mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
                mIRegistrationView.onVerifyEmpNoError(requestId, mErrorModel!!)
            } catch (e: Exception) {
                e.printStackTrace()
                LTU.TOAST_L(mContext, mContext.resources.getString(R.string.server_is_down))
            }

        }
    }

    // Sends one POST with the whole registration form. full_name, mobile, dist_id, taluka_id,
    // village_id, device_type and fcm_id are always present; every other key is added only when
    // its value is non-empty. The nullable parameters are dereferenced with `!!`, so callers must
    // pass "" rather than null to leave a field out, or a NullPointerException is thrown before
    // the request goes out.
    override fun userRegistration(full_name: String, address: String, mobile: String, email: String,
                                  adhar_no: String, password: String, account_number: String,
                                  account_holder_name: String, account_type: String,
                                  ifsc_code: String, bank_name: String, micr_code: String,
                                  branch_name: String, branch_city: String, dist_id: String,
                                  strTalukaId: String, strVillages: String, regId: String?,
                                  zoneId: String?, circleId: String?, divId: String?,
                                  subDiv: String?, section: String?, placeWoking: String?,
                                  desigId: String?, empNum: String?, division_name: String,
                                  subdivision_name: String, section_name: String, userId: String?,
                                  alternetNumber: String) {

        // When offline, only a toast is shown: nothing is sent and neither completion callback
        // fires, so the view must not wait for one.
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["full_name"] = full_name
            map["mobile"] = mobile
            // Comparing to "" with ignoreCase is just an emptiness test; a value of spaces is
            // still sent. For example, email "" leaves the email key out, while email " " sends
            // it.
            if (!address.equals("", ignoreCase = true)) {
                map["address"] = address
            }
            if (!email.equals("", ignoreCase = true)) {
                map["email"] = email
            }
            map["dist_id"] = dist_id
            if (!adhar_no.equals("", ignoreCase = true)) {
                map["adhar_no"] = adhar_no
            }
            // Password and the bank fields share one rule: each pair goes in under its key only
            // when the value is not "", so an empty account_number produces no account_number key
            // at all.
            for ((key, value) in listOf("password" to password, "account_number" to account_number, "account_holder_name" to account_holder_name,
                    "account_type" to account_type, "ifsc_code" to ifsc_code, "bank_name" to bank_name,
                    "micr_code" to micr_code, "branch_name" to branch_name, "branch_city" to branch_city))
                if (value != "") map[key] = value
            // From here, a null id throws rather than being skipped; only an empty string omits
            // the key.
            if (!regId!!.equals("", ignoreCase = true)) {
                map["reg_id"] = regId
            }
            if (!zoneId!!.equals("", ignoreCase = true)) {
                map["zone_id"] = zoneId
            }
            if (!circleId!!.equals("", ignoreCase = true)) {
                map["circle_id"] = circleId
            }
            if (!divId!!.equals("", ignoreCase = true)) {
                map["div_id"] = divId
            }
            if (!subDiv!!.equals("", ignoreCase = true)) {
                map["sub_div"] = subDiv
            }
            if (!section!!.equals("", ignoreCase = true)) {
                map["section"] = section
            }
            if (!placeWoking!!.equals("", ignoreCase = true)) {
                map["place_woking"] = placeWoking
            }
            if (!desigId!!.equals("", ignoreCase = true)) {
                map["desig_id"] = desigId
            }
            if (!empNum!!.equals("", ignoreCase = true)) {
                map["emp_num"] = empNum
            }
            if (!division_name.equals("", ignoreCase = true)) {
                map["div_name"] = division_name
            }
            if (!subdivision_name.equals("", ignoreCase = true)) {
                map["sub_div_name"] = subdivision_name
            }
            if (!section_name.equals("", ignoreCase = true)) {
                map["section_name"] = section_name
            }
            if (!userId!!.equals("", ignoreCase = true)) {
                map["user_id"] = userId
            }
            // The key sent to the server is alternate_mobile, not the parameter's name.
            if (!alternetNumber.equals("", ignoreCase = true)) {
                map["alternate_mobile"] = alternetNumber
            }

            // Both ids are always put in the map, unlike the optional fields, so an empty taluka
            // or village string is still sent as an empty value.
            map["taluka_id"] = strTalukaId
            map["village_id"] = strVillages

            // device_type is fixed to "0". fcm_id is read from shared preferences and is "" when
            // no token has been stored.
            map["device_type"] = "0"
            map["fcm_id"] = ACU.MySP.getSPString(mContext, ACU.FCM_REG_ID, "")

            // The TAG_ID_USER_REGISTRATION id sends the reply to the registration branches, which
            // parse into RegistrationModel or ErrorModel.
            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_USER_REGISTRATION,
                    AppConstants.URL.USER_REGISTRATION.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Looks up bank details with a GET. The IFSC code is appended directly to IFSC_URL, so no form
    // map is passed to the interactor. The reply reaches the TAG_ID_BANK_DETAILS branches.
    override fun bankDetails(ifscCode: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodGet,
                    AppConstants.TAG_ID_BANK_DETAILS,
                    AppConstants.IFSC_URL + ifscCode)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends the district id under dist_id. The reply arrives in the TAG_ID_TALUKA_LIST branches as
    // a TalukaListModel or an ErrorModel.
    override fun getTalukaList(dist_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["dist_id"] = dist_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_TALUKA_LIST,
                    AppConstants.URL.GET_TALUKA.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends both the district and the taluka, under dist_id and tal_id. Both keys are always
    // present, even when a value is empty.
    override fun getVillagesList(taluka_id: String, dist_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["dist_id"] = dist_id
            map["tal_id"] = taluka_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_VILLAGE_LIST, AppConstants.URL.VILLAGE_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Takes no filter; the POST goes out with an empty form map, and the reply reaches the
    // region-list branches.
    override fun getRegionList() {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_REGION_LIST, AppConstants.URL.REGION_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends the given id under region_id. The zone list reply is parsed into ZoneListModel.
    override fun getZoneList(region_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["region_id"] = region_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_ZONE_LIST,
                    AppConstants.URL.ZONE_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends the given id under zone_id. The reply is parsed into CircleListModel.
    override fun getCircleList(zone_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["zone_id"] = zone_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_CIRCLE_LIST,
                    AppConstants.URL.CIRCLE_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends the given id under circle_id. The reply is parsed into DivisionListModel.
    override fun getDivisionList(circle_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["circle_id"] = circle_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_DIVISION_LIST,
                    AppConstants.URL.DIVISION_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Sends the given id under div_id. The reply is parsed into SubdivisionListModel.
    override fun getSubDivisionList(div_id: String) {
        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["div_id"] = div_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_SUBDIVISION_LIST,
                    AppConstants.URL.SUBDIVISION_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Needs two ids, sent under div_id and sub_div_id. The reply is parsed into SectionListModel.
    override fun getSectionList(div_id: String, subdiv_id: String) {

        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["div_id"] = div_id
            map["sub_div_id"] = subdiv_id

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_SECTION_LIST,
                    AppConstants.URL.SECTION_LIST.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

    // Only emp_no goes into the request body. The reply is handled by the one pair of branches
    // that catch parse failures and show the server-down toast.
    override fun verifyEmpNo(emp_no: String, mobile_no: String) {

        if (NetworkStatus.checkNetworkStatus(mContext)) {
            val map = HashMap<String, String>()
            map["emp_no"] = emp_no

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost,
                    AppConstants.TAG_ID_VERIFY_EMP_NO,
                    AppConstants.URL.VERIFY_EMP_NO.url, map)

        } else {
            Utils.showToast(mContext, "Please connect to internet")
        }
    }

}
