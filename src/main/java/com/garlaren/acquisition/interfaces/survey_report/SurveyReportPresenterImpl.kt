/*
 * Builds and sends two survey report requests and relays their asynchronous outcomes to the report
 * view. submitWork gathers plain fields and file values into two maps and expands the per-question
 * answers in the ques JSON into both. It then posts them as a multipart request. updatePadaStatus
 * posts a plain form. Both send only when NetworkStatus reports a connection for the AppController
 * instance, and both register this object as the AsyncInteractor listener so the reply tag picks
 * the parse-and-forward branch. A local failure in submitWork is routed through
 * onRequestCompletionError, so the view receives every submit error the same way.
 */
package com.garlaren.acquisition.interfaces.survey_report

import android.graphics.BitmapFactory

import com.google.gson.Gson
import com.garlaren.acquisition.AppController
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils

import org.json.JSONObject

class SurveyReportPresenterImpl(private val mISurveyReportView: ISurveyReportView) : OnRequestListener {
    private var TAG = "SubmitWorkPresenterImpl"
    private val mAsyncInteractor: AsyncInteractor = AsyncInteractor()
    private lateinit var mSubmitWorkModel: SubmitWorkModel
    /**
     * Both lateinit fields are assigned immediately before each read, so they are never read
     * uninitialised.
     */
    private lateinit var mErrorModel: ErrorModel

    /**
     * Replies carrying tags other than TAG_ID_SUBMIT_WORK and TAG_ID_UPDATE_PADA_STATUS are
     * ignored.
     */
    override fun onRequestCompletion(tagId: Int, responseJson: String) {
        if (tagId == AppConstants.TAG_ID_SUBMIT_WORK) {
            mSubmitWorkModel = Gson().fromJson(responseJson, SubmitWorkModel::class.java)
            mISurveyReportView.onSubmitWorkSuccess(tagId, mSubmitWorkModel)

        } else if (tagId == AppConstants.TAG_ID_UPDATE_PADA_STATUS) {
            var mUpdatePadaModel = Gson().fromJson(responseJson, UpdatePadaModel::class.java)
            mISurveyReportView.onUpdatePadaSuccess(tagId, mUpdatePadaModel)
        }
    }

    override fun onRequestCompletionError(tagId: Int, error: String) {
        if (tagId == AppConstants.TAG_ID_SUBMIT_WORK) {
            // The error string must be JSON that Gson can map to ErrorModel; this includes the
            // body that submitWork's catch block builds.
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISurveyReportView.onSubmitWorkError(tagId, mErrorModel)

        } else if (tagId == AppConstants.TAG_ID_UPDATE_PADA_STATUS) {
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISurveyReportView.onUpdatePadaError(tagId, mErrorModel)
        }
    }

    /**
     * mapData carries text fields, and mpMap carries values passed as the multipart map to
     * validateCredentialsMultipartAsync. Which map a value lands in decides how it is sent.
     */
    fun submitWork(scheme_id: String?, system_date_time: String?, po_id: String?, ques: String?,
                   officer_sign: String?, officer_name: String?, benef_sign: String?, benef_name: String?,
                   site_lat_long: String?, site_access: String?, photo_1: String?, photo_2: String?,
                   photo_3: String?, photo_4: String?, photo_5: String?, photo_6: String?,
                   photo_1_remarks: String?, photo_2_remarks: String?,
                   photo_3_remarks: String?, photo_4_remarks: String?,
                   photo_5_remarks: String?, photo_6_remarks: String?,
                   verification_data: String?, is_network_avail: String?, network_sims: String?,
                   event_name: String?, mastr_vlge_id: String?,
                   acqui_date: String?, survey_end_date_time: String?, location_auto: String?,
                   location_manual_details: String?, application: String?, upload_copy: String?, site_accuracy: String?) {

        if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {
            try {

                val mapData = HashMap<String, String?>()
                // scheme_id and site_lat_long are always put in, even when null or empty.
                mapData["scheme_id"] = scheme_id
                // This check skips only the empty string. A null officer_name passes and is stored
                // as a null value, whereas benef_name below skips both null and empty.
                if (!officer_name.equals(""))
                    mapData["officer_name"] = officer_name
                if (benef_name != "" && benef_name != null)
                    mapData["benef_name"] = benef_name
                mapData["site_lat_long"] = site_lat_long
                if (site_accuracy != null && site_accuracy != "") {
                    mapData["site_accuracy"] = site_accuracy

                }
                // is_network_avail, network_sims and acqui_date use the same empty-only test as
                // officer_name.
                if (!is_network_avail.equals(""))
                    mapData["is_network_avail"] = is_network_avail
                if (!network_sims.equals(""))
                    mapData["network_sims"] = network_sims
                if (!acqui_date.equals(""))
                    mapData["acqui_date"] = acqui_date


                val options = BitmapFactory.Options()
                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inTempStorage = ByteArray(32 * 1024)
                options.inSampleSize = 8

                val mpMap = HashMap<String, String>()
                // photo_1 to photo_3 are skipped only when null, so an empty string is still sent;
                // photo_4 to photo_6 and upload_copy are also skipped when empty.
                if (photo_1 != null) {
                    mpMap["photo_1"] = photo_1
                }
                if (photo_2 != null) {
                    mpMap["photo_2"] = photo_2
                }
                if (photo_3 != null) {
                    mpMap["photo_3"] = photo_3
                }
                if (photo_4 != null && photo_4 != "") {
                    mpMap["photo_4"] = photo_4
                }
                if (photo_5 != null && photo_5 != "") {
                    mpMap["photo_5"] = photo_5
                }
                if (photo_6 != null && photo_6 != "") {
                    mpMap["photo_6"] = photo_6
                }

                // Signatures follow the same null-only rule as the first three photos.
                if (officer_sign != null) {
                    mpMap["officer_sign"] = officer_sign
                }
                if (benef_sign != null) {
                    mpMap["benef_sign"] = benef_sign
                }
                if (upload_copy != null && upload_copy != "") {
                    mpMap["upload_copy"] = upload_copy
                }

                LTU.LE(TAG, "SUbmitWork::" + ques)
                // A null ques or invalid JSON throws here. The catch below reports it to the view as
                // a submit error, and no request is sent.
                val jsonObject = JSONObject(ques!!.trim().toString())

                LTU.LE(TAG, "SUbmitWork::" + jsonObject.toString())
                // each answer is encoded as "status__type__descFlag"; type "1" answers go into the multipart map
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next().toString()
                    // Example: "done__1__1" under key q5 gives status "done", type "1" and flag
                    // "1", so mpMap["q5"]="done" and mapData["q5_is_disc"]="1". "yes__2__0" under
                    // q2 gives mapData["q2"]="yes", and its flag is dropped. A value with fewer
                    // than two "__" separators throws IndexOutOfBoundsException, which the catch
                    // turns into a submit error.
                    val question_status = jsonObject.getString(key).split("__")[0]
                    val question_type = jsonObject.getString(key).split("__")[1]
                    val is_desc_check = jsonObject.getString(key).split("__")[2]

                    LTU.LE(TAG, "SUbmitWork::" + key + "-" + question_status + "-" + question_type)
                    if (question_type.equals("1")) {
                        // Empty parts are skipped: an empty status leaves no multipart entry, and
                        // an empty flag adds no _is_disc key.
                        if (question_status != null && question_status != "")
                            mpMap[key] = question_status
                        if (is_desc_check != null && is_desc_check != "")
                            mapData[key + "_is_disc"] = is_desc_check
                    } else if (!question_status.equals(""))
                        mapData[key] = question_status
                }

                mAsyncInteractor.validateCredentialsMultipartAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_SUBMIT_WORK,
                        AppConstants.URL.SUBMIT_WORK.url, mapData, mpMap)

            } catch (o: OutOfMemoryError) {
                o.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                // Nothing was sent: progress stops and the view gets the failure as a submit error.
                Utils.stopProgress(AppController.getInstance()!!)
                // The body has the form {"result":{"status":"error","msg":...}} and goes through
                // onRequestCompletionError, so the view gets it via onSubmitWorkError like a
                // failed reply.
                onRequestCompletionError(AppConstants.TAG_ID_SUBMIT_WORK, JSONObject().put("result", JSONObject().put("status", "error").put("msg", e.toString())).toString())
            }

        } else {
            // When offline, the only effect is stopping progress; the view gets no callback.
            Utils.stopProgress(AppController.getInstance()!!)
        }
    }

    /**
     * Posts the pada data as a plain form. When offline, nothing happens at all: no progress
     * change, no message and no callback.
     */
    fun updatePadaStatus(po_id: String, scheme_id: String, pada_data: String) {

        if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {

            val mMap: HashMap<String, String> = HashMap()
            // A blank or whitespace-only scheme_id or pada_data is omitted. Non-blank values are
            // sent untrimmed, under the keys scheme_id and pada_json.
            if (!scheme_id.trim().toString().equals(""))
                mMap["scheme_id"] = scheme_id
            if (!pada_data.trim().toString().equals(""))
                mMap["pada_json"] = pada_data

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_UPDATE_PADA_STATUS,
                    AppConstants.URL.UPDATE_PADA_STATUS.url, mMap)
        }
    }
}
