/*
 * Builds and sends requests for the work-submission screen and routes the replies back to it.
 * submitWork flattens its fields, signatures, photos and a JSON object of dynamic form fields into
 * a text map and a photo map, and sends them as one multipart POST. updatePadaStatus and
 * getSchemeDetails send plain form POSTs. Each request carries a tag, and the AsyncInteractor
 * later calls onRequestCompletion or onRequestCompletionError with it; the tag picks which model
 * Gson parses and which view callback runs. When the device is offline nothing is sent: a toast is
 * shown and the progress indicator is stopped.
 */
package com.garlaren.acquisition.interfaces.submit_work

import android.graphics.BitmapFactory

import com.google.gson.Gson
import com.garlaren.acquisition.AppController
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils

import org.json.JSONObject

class SubmitWorkPresenterImpl(private val mISubmitWorkView: ISubmitWorkView) : OnRequestListener, ISubmitWorkPresenter {
    private val mAsyncInteractor: AsyncInteractor
    private lateinit var mSubmitWorkModel: SubmitWorkModel
    /**
     * Shared by every error branch, each of which assigns it before passing it to the view.
     */
    private lateinit var mErrorModel: ErrorModel

    private var TAG = "SubmitWorkPresenterImpl"

    init {
        mAsyncInteractor = AsyncInteractor()
    }

    /**
     * The outcome reaches the view only through the submit-work callbacks, or as a toast when
     * offline. This method never shows the progress indicator; it only stops it, when offline or
     * when building the request fails.
     */
    override fun submitWork(scheme_id: String?, site_id: String?, district_id: String?, acquisition_fields: String?,
                            officer_sign: String?, officer_name: String?, benef_sign: String?, benef_name: String?,
                            site_lat_long: String?, site_address: String?,
                            photo_1: String?, photo_2: String?, photo_3: String?, photo_4: String?,
                            photo_5: String?, photo_6: String?,
                            verification_remark: String?, se_name: String?, se_sign: String?, photo_1_landmark: String?,
                            photo_2_landmark: String?, photo_3_landmark: String?, verification_data: String?,
                            is_network_avail: String?, network_sims: String?,
                            survey_status: String?, benef_relation: String?, acqui_date: String?,
                            discrepancy: String?, report_type: String?, is_approve: String?, approve_comment: String?,
                            upload_copy: String?, site_accuracy: String?) {

        if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {

            try {
                //convert items to request params
                val mMapSimpleList = HashMap<String, String?>()


                //Photos
                val mMapPhotList = HashMap<String, String>()

                // Photos 1 to 3 are added whenever they are non-null, even when empty, while
                // photos 4 to 6 below also need a non-empty value.
                if (photo_1 != null) mMapPhotList["photo_1"] = photo_1

                if (photo_2 != null) mMapPhotList["photo_2"] = photo_2

                if (photo_3 != null) mMapPhotList["photo_3"] = photo_3

                if (photo_4 != null && !photo_4.equals("")) mMapPhotList["photo_4"] = photo_4

                if (photo_5 != null && !photo_5.equals("")) mMapPhotList["photo_5"] = photo_5

                if (photo_6 != null && !photo_6.equals("")) mMapPhotList["photo_6"] = photo_6

                // Signatures go into the photo map alongside the photos rather than into the text
                // map.
                if (officer_sign != null)
                    mMapPhotList["officer_sign"] = officer_sign

                if (benef_sign != null)
                    mMapPhotList["benef_sign"] = benef_sign

                // scheme_id and site_lat_long are always put, even when null.
                mMapSimpleList["scheme_id"] = scheme_id

                // Kotlin's nullable equals treats null as unequal to "", so a null officer_name
                // passes and is stored as a null value; only an empty string is left out.
                // is_network_avail, network_sims and acqui_date below follow the same rule,
                // whereas benef_name and site_accuracy also skip null.
                if (!officer_name.equals("")) mMapSimpleList["officer_name"] = officer_name

                if (benef_name != null && !benef_name.equals("")) mMapSimpleList["benef_name"] = benef_name

                mMapSimpleList["site_lat_long"] = site_lat_long
                if (site_accuracy != null && !site_accuracy.equals("")) mMapSimpleList["site_accuracy"] = site_accuracy

                if (!is_network_avail.equals("")) mMapSimpleList["is_network_avail"] = is_network_avail

                if (!network_sims.equals("")) mMapSimpleList["network_sims"] = network_sims

                if (!acqui_date.equals("")) mMapSimpleList["acqui_date"] = acqui_date

                val opts = BitmapFactory.Options()
                opts.inDither = false
                opts.inPurgeable = true
                opts.inInputShareable = true
                opts.inTempStorage = ByteArray(32 * 1024)
                opts.inSampleSize = 8

                // A null acquisition_fields, or text that is not a JSON object, throws below and
                // is caught, so nothing is sent and the view gets a submit error.
                LTU.LE(TAG, "SUbmitWork::" + acquisition_fields)

                // Each value is "value__category__discrepancy"; category "1" marks a photo
                val jsonObject = JSONObject(acquisition_fields!!.trim())

                LTU.LE(TAG, "SUbmitWork::" + jsonObject.toString())

                val keys = jsonObject.keys()

                while (keys.hasNext()) {
                    val currentDynamicKey = keys.next().toString()
                    // Each value is split on "__" and parts 0 to 2 are read. Fewer than three
                    // parts throws IndexOutOfBoundsException, which is caught below as a submit
                    // error. For example, "42__0__" splits into "42", "0" and "", because the
                    // trailing empty part is kept.
                    val currentDynamicValue = jsonObject.getString(currentDynamicKey).split("__")[0]
                    val currentDynamicCategory = jsonObject.getString(currentDynamicKey).split("__")[1]
                    val currentDynamicDiscrepancy = jsonObject.getString(currentDynamicKey).split("__")[2]

                    LTU.LE(TAG, "SUbmitWork::" + currentDynamicKey + "-" + currentDynamicValue + "-" + currentDynamicCategory)

                    // A photo entry goes into the photo map under its key, and its discrepancy
                    // into the text map under key + "_is_disc". For example, key "wall" with
                    // "w.jpg__1__no" yields photo wall=w.jpg and text wall_is_disc=no.
                    if (currentDynamicCategory.equals("1")) {
                        if (currentDynamicValue != null || currentDynamicValue != "") {
                            //Dynamic Photos
                            mMapPhotList[currentDynamicKey] = currentDynamicValue
                        }

                        if (currentDynamicDiscrepancy == null && currentDynamicDiscrepancy == "") {

                        } else {
                            //Dynamic Discrepancy
                            mMapSimpleList[currentDynamicKey + "_is_disc"] = currentDynamicDiscrepancy
                        }
                    } else {
                        //Dynamic Text
                        if (!currentDynamicValue.equals("")) {
                            // A text entry is sent under its own key only when its value is
                            // non-empty, so "x__0__" adds nothing.
                            mMapSimpleList[currentDynamicKey] = currentDynamicValue
                        }

                    }

                }


                // This is reached only after every dynamic field has parsed; the reply comes back
                // to this object's callbacks with TAG_ID_SUBMIT_WORK.
                mAsyncInteractor.validateCredentialsMultipartAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_SUBMIT_WORK, AppConstants.URL.SUBMIT_WORK.url, mMapSimpleList, mMapPhotList)

            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                // Nothing was sent: progress stops and the view gets the failure as a submit error.
                Utils.stopProgress(AppController.getInstance()!!)
                // Builds {"result":{"status":"error","msg":...}} from the exception text and
                // passes it through this class's own error handler, so the view receives it
                // through the same ErrorModel parsing as a server error.
                onRequestCompletionError(AppConstants.TAG_ID_SUBMIT_WORK, JSONObject().put("result", JSONObject().put("status", "error").put("msg", e.toString())).toString())
            }

        } else {
            // When offline, only the toast and the progress stop happen; no view callback runs.
            Utils.showToast(AppController.getInstance()!!, "Please connect to internet")
            Utils.stopProgress(AppController.getInstance()!!)
        }
    }

    /**
     * A scheme_id or pada_data that is blank after trimming is left out; non-blank values are sent
     * untrimmed as scheme_id and pada_json. The reply arrives through the pada-update callbacks.
     */
    override fun updatePadaStatus(po_id: String, scheme_id: String, pada_data: String) {
        if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {

            val mMapList = HashMap<String, String>()
            if (!scheme_id.trim().equals("")) {
                mMapList.put("scheme_id", scheme_id)
            }

            if (!pada_data.trim().equals("")) {
                mMapList.put("pada_json", pada_data)
            }

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_UPDATE_PADA_STATUS, AppConstants.URL.UPDATE_PADA_STATUS.url, mMapList)

        } else {
            Utils.showToast(AppController.getInstance()!!, "Please connect to internet")
            Utils.stopProgress(AppController.getInstance()!!)
        }
    }

    /**
     * This method is not part of the presenter interface, so callers need this concrete type. It
     * sends po_id only when non-blank; an empty map is still posted, and the reply arrives through
     * the scheme-list callbacks.
     */
    fun getSchemeDetails(po_id: String) {
        if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {

            val mMapList = HashMap<String, String>()
            if (!po_id.trim().equals("")) {
                mMapList.put("po_id", po_id)
            }
            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_SCHEME_LIST, AppConstants.URL.SCHEME_LIST.url, mMapList)

        } else {
            Utils.showToast(AppController.getInstance()!!, "Please connect to internet")
            Utils.stopProgress(AppController.getInstance()!!)
        }
    }

    /**
     * The tag picks the model type Gson parses and the matching success callback; a tag matching
     * no branch is dropped. Unlike the settings presenter, no branch here stops the progress
     * indicator.
     */
    override fun onRequestCompletion(tagId: Int, responseJson: String) {

        if (tagId == AppConstants.TAG_ID_SUBMIT_WORK) {
            mSubmitWorkModel = Gson().fromJson(responseJson, SubmitWorkModel::class.java)
            mISubmitWorkView.onSubmitWorkSuccess(tagId, mSubmitWorkModel)
        } else if (tagId == AppConstants.TAG_ID_SCHEME_LIST) {
            val mSchemeListModel = Gson().fromJson(responseJson, SchemeListModel::class.java)
            mISubmitWorkView.onSchemeListSuccess(tagId, mSchemeListModel)
        } else if (tagId == AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST) {
            val mDistrictVillageListModel = Gson().fromJson(responseJson, DistrictVillageListModel::class.java)
            mISubmitWorkView.onDistrictVillageListSuccess(tagId, mDistrictVillageListModel)
        } else if (tagId == AppConstants.TAG_ID_USER_ACTIVE_STATUS) {
            val mUserActiveStatusModel = Gson().fromJson(responseJson, UserActiveStatusModel::class.java)
            mISubmitWorkView.onActiveStatusSuccess(tagId, mUserActiveStatusModel)
        } else if (tagId == AppConstants.TAG_ID_UPDATE_PADA_STATUS) {
            val mUpdatePadaModel = Gson().fromJson(responseJson, UpdatePadaModel::class.java)
            mISubmitWorkView.onUpdatePadaSuccess(tagId, mUpdatePadaModel)
        }
    }

    /**
     * The error text must be JSON that Gson can map to ErrorModel. Each known tag goes to its own
     * error callback, and unknown tags are ignored.
     */
    override fun onRequestCompletionError(tagId: Int, error: String) {
        if (tagId == AppConstants.TAG_ID_SUBMIT_WORK) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISubmitWorkView.onSubmitWorkError(tagId, mErrorModel)
        } else if (tagId == AppConstants.TAG_ID_SCHEME_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISubmitWorkView.onSchemeListError(tagId, mErrorModel)
        } else if (tagId == AppConstants.TAG_ID_DISTRICT_VILLAGE_LIST) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISubmitWorkView.onDistrictVillageListError(tagId, mErrorModel)
        } else if (tagId == AppConstants.TAG_ID_USER_ACTIVE_STATUS) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISubmitWorkView.onActiveStatusError(tagId, mErrorModel)
        } else if (tagId == AppConstants.TAG_ID_UPDATE_PADA_STATUS) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISubmitWorkView.onUpdatePadaError(tagId, mErrorModel)
        }
    }
}
