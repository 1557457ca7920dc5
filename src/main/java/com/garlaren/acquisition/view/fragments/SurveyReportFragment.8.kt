package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.orm.SugarRecord

/**
 * Fills district and tahsil spinners from local tables, restoring saved choices, and sends pending
 * survey records to the server one at a time.
 */
class SurveyReportFragment : Fragment(), SurveyReportListAdapter.OnImageClick,
    ISurveyReportView,

    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, View.OnClickListener {

    internal var mContext: Context? = null
    private var mISurveyReportPresenter: SurveyReportPresenterImpl? = null

    private var mView: View? = null

    private var arrDistrict: MutableList<District>? = null
    private var arrTaluka: MutableList<Taluka>? = null

    private var status: String = "0"

    private var workData: List<SubmittedSurveyData>? = null

    private var upload_id: Long? = null

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null
    private var mLocationRequest: LocationRequest? = null


    protected fun createLocationRequest() {
        // Any earlier registration of the same callback is removed first, so repeated calls do not
        // stack update requests.
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)

        mLocationRequest = LocationRequest()
        // Intervals are in milliseconds: about every 10 s, and never faster than every 5 s.
        mLocationRequest!!.setInterval(10000)
        mLocationRequest!!.setFastestInterval(5000)
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Without either location permission no updates are requested
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Updates are delivered on the looper of the calling thread.
        mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())


    }

    fun setTalukaAdapter(districtId: String) {

        var arrTaluka2: List<Taluka> = emptyList()

        // District id "0" is the placeholder entry, so no talukas are queried and only the
        // placeholder is shown.
        if (!districtId.equals("0")) {
            arrTaluka2 = SugarRecord.findWithQuery(
                Taluka::class.java,
                "SELECT * FROM taluka where district_id=?",
                districtId
            )
        }
        var pos = 0

        // The list is rebuilt on every call so talukas of a previously chosen district never
        // remain. The placeholder with id "0" always comes first.
        arrTaluka = emptyList<Taluka>().toMutableList()
        arrTaluka!!.clear()
        val taluka1 = Taluka()
        taluka1.talukaId = "0"
        taluka1.talukaName = resources.getString(R.string.select_tahsil)
        arrTaluka!!.add(taluka1)
        if (arrTaluka2.size > 0) {
            for (i in arrTaluka2.indices) {
                arrTaluka!!.add(arrTaluka2[i])
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_TALUKA, "")
                        .equals(arrTaluka2[i].talukaId)
                ) {
                    // Index 0 of the spinner list is the "select" placeholder, so a match at
                    // arrTaluka2[i] sits at i + 1. For example, a saved taluka found at
                    // arrTaluka2[2] selects position 3. With no match, the placeholder stays
                    // selected. If two rows match, the last one wins.
                    pos = i + 1
                }
            }
        }


        val talukaAdapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrTaluka!!)
        talukaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil).setAdapter(
            talukaAdapter
        )
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_tahsil).setSelection(pos)


    }


    // Marks the uploaded local record as uploaded when the server accepted it or already has it
    override fun onSubmitWorkSuccess(status: Int, mSubmitWorkModel: SubmitWorkModel) {
        try {
            if (mSubmitWorkModel.result!!.status.equals("success")) {

                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                )

                // If no row has upload_id, indexing throws and the catch below leaves every row's
                // flag untouched.
                workData!![0].upload = "1"
                LTU.LE("MainDashboard", "@@updated::" + workData!![0].save().toString())

            } else if (mSubmitWorkModel.result!!.status!!.equals("Already data has been uploaded for this beneficiary") || mSubmitWorkModel.result!!.status!!.contains(
                    "already"
                )
            ) {

                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                )

                workData!![0].upload = "1"
                LTU.LE("MainDashboard", "@@updated::" + workData!![0].save().toString())

            }
        } catch (e: Exception) {
            // Failures are only printed. The record is not flagged, so it is still picked up by
            // the is_upload='0' query.
            e.printStackTrace()
        }

    }

    private fun uploadDataToserver() {
        try {
            workData = SugarRecord.findWithQuery(
                SubmittedSurveyData::class.java,
                "SELECT * FROM submitted_survey_data where is_upload='0'"
            )

            LTU.LE("MainDashboard", "@@size::" + workData!!.size.toString())

            // An empty result sends nothing and leaves upload_id unchanged.
            if (workData!!.size > 0) {
                LTU.LE("MainDashboard", "@@uploading::" + workData!![0].id.toString())

                val submittedSurveyData = workData!![0];

                // The id of the row in flight is kept so onSubmitWorkSuccess can reload and flag
                // that same row. Only one pending record is sent per call.
                upload_id = submittedSurveyData.id

                mISurveyReportPresenter!!.submitWork(
                    submittedSurveyData.schemeId,
                    submittedSurveyData.siteId,
                    submittedSurveyData.districtId,
                    submittedSurveyData.surveyData,
                    submittedSurveyData.officerSign,
                    submittedSurveyData.officerName,
                    submittedSurveyData.benefSign,
                    submittedSurveyData.benefName,
                    submittedSurveyData.siteLatLong,
                    submittedSurveyData.siteAddress,
                    submittedSurveyData.photo1,
                    submittedSurveyData.photo2,
                    submittedSurveyData.photo3,
                    submittedSurveyData.photo4,
                    submittedSurveyData.photo5,
                    submittedSurveyData.photo6,
                    submittedSurveyData.verificationRemark,
                    submittedSurveyData.seName,
                    submittedSurveyData.seSign,
                    submittedSurveyData.photo1Landmark,
                    submittedSurveyData.photo2Landmark,
                    submittedSurveyData.photo3Landmark,
                    submittedSurveyData.verificationData,
                    submittedSurveyData.isNetworkAvail,
                    submittedSurveyData.networkSims,
                    submittedSurveyData.surveyStatus,
                    submittedSurveyData.benefRelation,
                    submittedSurveyData.surveyTime,
                    submittedSurveyData.discrepancy,
                    submittedSurveyData.reportType,
                    submittedSurveyData.isApprove,
                    submittedSurveyData.approveComment,
                    submittedSurveyData.uploadCopy,
                    submittedSurveyData.accuracy
                )


                LTU.LE("MainDashboard", "@@uploading__::" + workData!![0].id.toString())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setDistrictAdapter() {
        val arrDistrict2 =
            SugarRecord.findWithQuery(District::class.java, "SELECT * FROM district ")
        var pos = 0

        // The placeholder with id "0" always occupies index 0, ahead of every stored district.
        this.arrDistrict = emptyList<District>().toMutableList()
        val district1 = District()
        district1.setDistrictId("0")
        district1.setDistrictName(resources.getString(R.string.select_distict))
        this.arrDistrict!!.add(district1)


        if (arrDistrict2.size > 0) {
            for (i in arrDistrict2.indices) {
                this.arrDistrict!!.add(arrDistrict2[i])
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_DISTRICT, "").equals(arrDistrict2[i].districtId)) {
                    // Shifted by one past the placeholder, as for talukas. A saved district at
                    // arrDistrict2[0] selects position 1.
                    pos = i + 1;
                }
            }
        }

        val districtAdapter =
            ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, this.arrDistrict!!)
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district).setAdapter(
            districtAdapter
        )

        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_district).setSelection(pos)
    }


}
