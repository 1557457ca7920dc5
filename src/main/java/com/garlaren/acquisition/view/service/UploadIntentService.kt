/*
 * Uploads locally stored records to the server in the background: first the pending pada status
 * rows, then the saved survey rows. onHandleWork starts the chain with uploadPadaDataToserver,
 * which sends every pada row whose is_upload is '0' in one request. Either onUpdatePada callback
 * then calls uploadDataToserver, whatever the outcome. Survey rows go one per request, and each
 * accepted reply marks that row uploaded and calls uploadDataToserver again for the next. The
 * fields workData, upload_id and padaSent carry state between a request and its callback.
 */
package com.garlaren.acquisition.view.service

import androidx.core.app.JobIntentService
import android.content.Intent

import androidx.legacy.content.WakefulBroadcastReceiver

import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkPresenter
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel
import com.garlaren.acquisition.utils.LTU
import com.orm.SugarRecord

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own ISubmitWorkView, so the presenter's replies come back into this service and
 * drive each next upload step.
 */
class UploadIntentService : JobIntentService(), ISubmitWorkView {

    private var TAG: String = "UploadIntentService"
    private var mSubmitWorkPresenter: ISubmitWorkPresenter? = null
    private var workData: List<SubmittedSurveyData>? = null
    /**
     * Id of the survey row in the last submitWork request; onSubmitWorkSuccess uses it to reload
     * and flag that same row.
     */
    private var upload_id: Long? = null
    // The pada rows in the last status request, the ones its success reply flags.
    private var padaSent: List<Pada>? = null

    companion object {
    }

    override fun onHandleWork(intent: Intent) {

        LTU.LE(TAG, "before msg:")
        // A new presenter is built for each work item, and both upload methods dereference it with
        // !!, so it must be set before the first upload call.
        mSubmitWorkPresenter = SubmitWorkPresenterImpl(this)

        // Only logged; if the "imsg" extra is absent, getStringExtra returns null and the string
        // reads "null 1234...".
        val msg = intent!!.getStringExtra("imsg") + " " + System.currentTimeMillis()
        LTU.LE(TAG, "msg:" + msg)

        // completeWakefulIntent runs as soon as this call returns.
        uploadPadaDataToserver()

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent)


    }

    private fun uploadDataToserver() {

        try {

            // Every pending survey row is fetched, but only the first is sent per pass; the rest
            // wait until the success callback calls this method again.
            workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where is_upload='0'")


            LTU.LE(TAG, "@@size::" + workData!!.size)

            if (workData!!.size > 0) {
                LTU.LE(TAG, "@@uploading::" + workData!![0].id)
                // Kept so the reply handler flags the row that was sent, since workData is
                // replaced on each pass.
                upload_id = workData!![0].id

                mSubmitWorkPresenter!!.submitWork(workData!![0].schemeId,

                        workData!![0].siteId,

                        workData!![0].districtId,

                        workData!![0].surveyData,

                        workData!![0].officerSign,

                        workData!![0].officerName,

                        workData!![0].benefSign,

                        workData!![0].benefName,

                        workData!![0].siteLatLong,

                        workData!![0].siteAddress,

                        workData!![0].photo1,

                        workData!![0].photo2,

                        workData!![0].photo3,

                        workData!![0].photo4,

                        workData!![0].photo5,

                        workData!![0].photo6,

                        workData!![0].verificationRemark,

                        workData!![0].seName,

                        workData!![0].seSign,

                        workData!![0].photo1Landmark,

                        workData!![0].photo2Landmark,

                        workData!![0].photo3Landmark,

                        workData!![0].verificationData,

                        workData!![0].isNetworkAvail,

                        workData!![0].networkSims,

                        workData!![0].surveyStatus,
                        workData!![0].benefRelation,
                        workData!![0].surveyTime,
                        workData!![0].discrepancy,
                        workData!![0].reportType,
                        workData!![0].isApprove,
                        workData!![0].approveComment
                        ,
                        workData!![0].uploadCopy,
                        workData!![0].accuracy
                )

                LTU.LE(TAG, "@@uploading__::" + workData!![0].id)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onSubmitWorkSuccess(mStatusCode: Int, mSubmitWorkModel: SubmitWorkModel) {
        try {

            // A status of "success" or the exact "Already data has been uploaded for this
            // beneficiary" matches, as does any status containing lowercase "already", such as
            // "data already exists". "ALREADY SENT" matches neither branch, so nothing is flagged
            // and the chain stops.
            if (mSubmitWorkModel.result!!.status == "success") {

                // Reloads the sent row by upload_id, because workData may not hold it at the time
                // of the reply.
                workData = SugarRecord.findWithQuery(
                        SubmittedSurveyData::class.java,
                        "SELECT * FROM submitted_survey_data where id=${upload_id.toString()}")

                workData!![0].isUpload = "1"
                LTU.LE(TAG, "@@updated::" + workData!![0].save())

                // Each accepted reply flags one row and then sends the next, until the query finds
                // no row with is_upload '0'.
                uploadDataToserver()

            } else if (mSubmitWorkModel.result!!.status == "Already data has been uploaded for this beneficiary" || mSubmitWorkModel.result!!.status!!.contains("already")) {

                // The server already has this record, so mark it uploaded locally as well
                workData = SugarRecord.findWithQuery(
                        SubmittedSurveyData::class.java,
                        "SELECT * FROM submitted_survey_data where id=${upload_id.toString()}")

                workData!![0].isUpload = "1"
                LTU.LE(TAG, "@@updated::" + workData!![0].save())

                uploadDataToserver()

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Starts no further upload, so an error reply ends the survey chain for this work item.
     */
    override fun onSubmitWorkError(mStatuscode: Int, mErrorModel: ErrorModel) {


    }

    override fun onActiveStatusSuccess(mStatusCode: Int, mUserActiveStatusModel: UserActiveStatusModel) {
        TODO("Not yet implemented")
    }

    override fun onActiveStatusError(mStatuscode: Int, mErrorModel: ErrorModel) {
        TODO("Not yet implemented")
    }

    override fun onDistrictVillageListSuccess(mStatusCode: Int, mDistrictVillageListModel: DistrictVillageListModel) {
    }

    override fun onDistrictVillageListError(mStatuscode: Int, mErrorModel: ErrorModel) {
    }

    override fun onUpdatePadaSuccess(mStatusCode: Int, mUpdatePadaModel: UpdatePadaModel) {

        // Both branches go on to the survey upload; only a "success" status flags the pada rows.
        if (mUpdatePadaModel.result!!.status == "success") {


            // Flags the rows that were sent, not any saved since the request was built.
            for (sent in padaSent!!) SugarRecord.findWithQuery(
                    Pada::class.java,
                    "update pada set is_upload='1' where id=?", sent.id.toString())

            uploadDataToserver()

        } else {
            uploadDataToserver()
        }
    }

    /**
     * A failed pada request still lets the survey rows upload; the pada rows stay at is_upload '0'
     * for a later run.
     */
    override fun onUpdatePadaError(mStatuscode: Int, mErrorModel: ErrorModel) {

        uploadDataToserver()

    }

    override fun onSchemeListSuccess(mStatusCode: Int, mSurveyListModel: SchemeListModel) {

    }

    override fun onSchemeListError(mStatuscode: Int, mErrorModel: ErrorModel) {

    }

    /**
     * Sends all pending pada rows in a single request, recording them in padaSent so that
     * onUpdatePadaSuccess flags exactly those rows.
     */
    private fun uploadPadaDataToserver() {

        try {

            var padaStatusData: List<Pada>?
            padaStatusData = SugarRecord.findWithQuery(
                    Pada::class.java,
                    "SELECT * FROM pada where is_upload='0'")
            padaSent = padaStatusData


            LTU.LE(TAG, "@@size::" + padaStatusData!!.size)

            if (padaStatusData!!.size > 0) {

                var array = JSONArray()
                // Each row becomes one object, so two rows give
                // [{"pada_id":..,"is_msedcl":..,"is_scheme":..},{...}].
                for (i in 0..padaStatusData!!.size - 1) {

                    var obj = JSONObject()
                    obj.put("pada_id", padaStatusData!![i].padaId)
                    obj.put("is_msedcl", padaStatusData!![i].isMsedcl)
                    obj.put("is_scheme", padaStatusData!![i].isScheme)
                    array.put(obj)

                }

                LTU.LE(TAG, "@@array::" + array.toString())

                LTU.LE("MainDashboard", "@@uploading::" + padaStatusData!![0].id)
                // The whole array goes in one call, with an empty first argument and the schemeId
                // of the first row only.
                mSubmitWorkPresenter!!.updatePadaStatus(
                        "",
                        padaStatusData!![0]?.schemeId!!,
                        array.toString()
                )

                LTU.LE("MainDashboard", "@@uploading__::" + padaStatusData!![0].id)

            } else {
                // With no pending pada rows, no reply will come to start the survey upload, so it
                // is started here directly.
                uploadDataToserver()
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

}
