package com.garlaren.acquisition.view.fragments

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.LocationListener
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.model.scheme_list_new.SurveyParam
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.VU
import com.garlaren.acquisition.view.service.UploadAlarmReceiver
import com.orm.SugarRecord
import droidninja.filepicker.FilePickerBuilder

class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick, ISurveyReportView {

    private var mView: View? = null
    private var is_network: String = ""
    private var photo_1: String = ""
    private var photo_2: String = ""
    private var photo_3: String = ""
    private var upload_copy: String = ""
    private var photo_officer: String = ""
    private var photo_benf: String = ""
    var scheme_id: String = ""
    var mContext: Context? = null
    /**
     * "0" is the default district and taluka passed to the title adapter when no real id is set.
     */
    private var dist_id: String = "0"
    private var taluka_id: String = "0"


    private var report_type: String = ""
    private val arrPhotoPathsUri = ArrayList<Uri>()
    internal var TAG = "SurveyReportFragment"

    private fun scheduleAlarm() {
        // Runs one upload right away rather than waiting for the first alarm.
        uploadDataToserver()

        val alarmIntent = Intent(mContext, UploadAlarmReceiver::class.java)

        // Request code 12345 with an identical intent yields the same PendingIntent, so the cancel
        // below clears any alarm set by an earlier call and only one schedule stays active.
        val pendingIntent = PendingIntent.getBroadcast(mContext, 12345, alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        val firstMillis = System.currentTimeMillis()
        val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // 30 * 60 * 1000 = 1,800,000 ms. This fits in an Int and is widened to Long only when
        // passed on.
        val delayMillis = 30 * 60 * 1000  // 30 minute = 1800 second


        // First parameter is the type: RTC_WAKEUP tries to wake up and uses the UTC time.
        alarmManager.cancel(pendingIntent)

        // The first trigger is now and the interval is inexact, so the system may batch or shift
        // deliveries around the half-hour mark.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, delayMillis.toLong(), pendingIntent) //  repeat every 1/2 hour

    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time. Empty paths are held as "", never null.
     */
    private fun validateInputs(): Boolean {
        val anim_shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)

        // At least one of the three survey photos is required, and any one is enough.
        if (photo_1 == "" && photo_2 == "" && photo_3 == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_upload_photos_error))
            return false
        }

        if (VU.isEmpty(mView!!.findViewById(R.id.fragment_survey_report_edt_officer_name))) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_empty_officer_name))
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name).startAnimation(anim_shake)
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name).setHintTextColor(resources.getColor(R.color.color_red))
            return false
        }
        if (photo_officer == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_officer_photo_empty))
            return false
        }

        if (VU.isEmpty(mView!!.findViewById(R.id.fragment_survey_report_edt_benf_name))) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.survey_report_err_msg_empty_benf_name))
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name).startAnimation(anim_shake)
            mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name).setHintTextColor(resources.getColor(R.color.color_red))
            return false
        }
        if (photo_benf == "") {
            LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_benf_photo_empty))
            return false
        }

        // Only "inspection" reports need the uploaded copy. Every other report type needs a
        // network choice instead.
        if (report_type == "inspection") {
            if (upload_copy == "") {
                LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_upload_photo_empty))
                return false
            }
        } else {
            if (is_network == "") {
                LTU.TIS(mContext, TAG, resources.getString(R.string.err_msg_select_network))
                return false
            }
        }

        return true
    }


    internal fun callImagePicker() {
        try {
            // A max count of 1 lets each pick replace a single file.
            FilePickerBuilder.instance.setMaxCount(1) //optional
                    .setSelectedFiles(arrPhotoPathsUri) //optional
                    .setActivityTheme(R.style.droidninjaTheme) //optional
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .pickPhoto(this)
        } catch (e: Exception) {
            e.printStackTrace()
            LTU.TOAST_L(mContext, "couldn't open your camera")
        }

    }

    internal fun callPdfPicker() {
        try {
            // Request code 235 tells this picker's result apart from the photo picker's. Both
            // pickers share arrPhotoPathsUri as the preselected list.
            FilePickerBuilder.instance.setMaxCount(1) //optional
                    .setSelectedFiles(arrPhotoPathsUri) //optional
                    .setActivityTheme(R.style.droidninjaTheme) //optional
                    .enableVideoPicker(false)
                    .enableCameraSupport(false)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableDocSupport(true)
                    .enableImagePicker(false)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .pickFile(this, 235)
        } catch (e: Exception) {
            e.printStackTrace()
            LTU.TOAST_L(mContext, "couldn't open your camera")
        }

    }


    private fun setAdapter() {
        LTU.LE(TAG, "survey::  before")
        if (mView != null) {
            // Posting delays the query and RecyclerView setup until the view's message queue runs,
            // after the current layout pass.
            mView!!.post {
                LTU.LE(TAG, "survey::  start")
                // The scheme id is bound as a query argument, not joined into the SQL text.
                val surveyParamTitleArrayList = SugarRecord.findWithQuery(SurveyParam::class.java,
                        "SELECT * FROM survey_param where scheme_id=?", scheme_id)

                LTU.LE(TAG, "survey::adapter::  before title call" + surveyParamTitleArrayList.size)
                LTU.LE(TAG, "survey::adapter::  before title call" + surveyParamTitleArrayList.get(0).schemeId)

                val qry = "SELECT * FROM survey_param_title where scheme_id=" + scheme_id
                LTU.LE(TAG, qry)
                surveyReportTitleAdapter = SurveyReportTitleListAdapter(this@SurveyReportFragment, mContext, surveyParamTitleArrayList, report_type, dist_id, taluka_id)
                mView?.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)!!.layoutManager = LinearLayoutManager(mContext)
                mView?.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)!!.adapter = surveyReportTitleAdapter

                LTU.LE(TAG, "survey::  end")
            }
        }
        LTU.LE(TAG, "survey::  after")

        // The progress indicator is stopped after a fixed 1000 ms, whether or not the posted
        // adapter setup has finished.
        Handler().postDelayed({
            Utils.stopProgress(mContext)
            LTU.LE(TAG, "survey::  postdelay")
        }, 1000)
    }

}
