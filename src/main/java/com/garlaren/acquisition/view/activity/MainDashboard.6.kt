package com.garlaren.acquisition.view.activity

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.sales_report.SalesReportModel
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.orm.SugarRecord

// Among its members: the handler that refreshes the navigation header and banner,
// the sales report callback, and the code that uploads saved survey data and
// records the submit-work results.
class MainDashboard : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener,
    SchemeListAdapter.IOnClickListener,
    IDashboardView, IRegistrationView, ISubmitWorkView {

    private var navHeader: View? = null

    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null
    private var upload_id: Long? = null

    private var workData: List<SubmittedSurveyData>? = null

    companion object {
        /**
         * Held in the companion so other classes can post refresh codes to the dashboard. It stays
         * null until GetHandler runs.
         */
        var handlerRefresh: Handler? = null

    }

    fun GetHandler() {

        // The no-argument Handler binds to the looper of the calling thread, so this must run on a
        // thread that has one, normally the main thread.
        handlerRefresh = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)


                Log.v("handlerRefresh", "in handler")

                // Codes: 1 fills name, email and round photo in the navigation header; 2 reloads
                // only the photo, not circular; 3 turns menu text black and hides the bank-details
                // banner.
                when (msg.what) {


                    3 -> {
                        (findViewById<View>(R.id.nav_view) as NavigationView).setTextColorForMenuItems(
                            Color.BLACK
                        );

                        var txtMarqueMessage =
                            findViewById<View>(R.id.activity_main_dashboard_txt_bank_details_marque) as TextView
                        txtMarqueMessage.visibility = View.GONE;
                    }
                    2 -> {
                        Utils.loadImage(
                            mContext!!,
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_PROFILE,
                                ""
                            ),
                            navHeader!!.findViewById<ImageView>(R.id.nav_header_dashboard_iv_profile)
                        )
                    }


                    // Missing preferences fall back to "Guest" and "-". Any failure is only
                    // logged, which can leave the header half filled.
                    1 -> try {
                        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_name).setText(
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_NAME,
                                "Guest"
                            )
                        );


                        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_email).setText(
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_EMAIL,
                                "-"
                            )
                        );

                        Utils.loadImageCircular(
                            mContext!!,
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_PROFILE,
                                ""
                            ),
                            navHeader!!.findViewById<ImageView>(R.id.nav_header_dashboard_iv_profile)
                        )


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }


    override fun onSaleReportSuccess(statusCode: Int, mSalesReportModel: SalesReportModel) {

        when (mSalesReportModel.result!!.status.equals("success")) {
            true -> {
            }
            false -> {
            }
        }
    }


    /**
     * Uploads only the first saved survey whose is_upload flag is '0'. The next one is sent only
     * after the server accepts this one, in onSubmitWorkSuccess, so saved rows go up one at a time
     * and in order.
     */
    private fun uploadDataToserver() {
        try {

            workData =
                SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where is_upload='0'"
                )
            LTU.LE("MainDashboard", "@@size::" + workData!!.size)

            // With no pending rows nothing is sent and the chain stops here.
            if (workData!!.size > 0) {



                LTU.LE(
                    "MainDashboard",
                    "@@uploading::" + workData!!.get(0).getId()
                )
                // Keeps the row id while its request is in flight, so the reply can mark that same
                // row even though workData is reloaded in between.
                upload_id = workData!!.get(0).getId()
                mISubmitWorkPresenter!!.submitWork(
                    workData!!.get(0).getSchemeId(),
                    workData!!.get(0).getSiteId(),
                    workData!!.get(0).getDistrictId(),
                    workData!!.get(0).getSurveyData(),
                    workData!!.get(0).getOfficerSign(),
                    workData!!.get(0).getOfficerName(),
                    workData!!.get(0).getBenefSign(),
                    workData!!.get(0).getBenefName(),
                    workData!!.get(0).getSiteLatLong(),
                    workData!!.get(0).getSiteAddress(),
                    workData!!.get(0).getPhoto1(),
                    workData!!.get(0).getPhoto2(),
                    workData!!.get(0).getPhoto3(),
                    workData!!.get(0).getPhoto4(),
                    workData!!.get(0).getPhoto5(),
                    workData!!.get(0).getPhoto6(),
                    workData!!.get(0).getVerificationRemark(),
                    workData!!.get(0).getSeName(),
                    workData!!.get(0).getSeSign(),
                    workData!!.get(0).getPhoto1Landmark(),
                    workData!!.get(0).getPhoto2Landmark(),
                    workData!!.get(0).getPhoto3Landmark(),
                    workData!!.get(0).getVerificationData(),
                    workData!!.get(0).isNetworkAvail(),
                    workData!!.get(0).getNetworkSims(),
                    workData!!.get(0).getSurveyStatus(),
                    workData!!.get(0).getBenefRelation(),
                    workData!!.get(0).getSurveyTime(),
                    workData!!.get(0).getDiscrepancy(),
                    workData!!.get(0).getReportType(),
                    workData!!.get(0).isApprove(),
                    workData!!.get(0).getApproveComment(),
                    workData!!.get(0).getUploadCopy(),
                    workData!!.get(0).getAccuracy()
                )


                LTU.LE(
                    "MainDashboard",
                    "@@uploading__::" + workData!!.get(0).getId()
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A "success" status, or a reply saying the data was already uploaded, marks the row with
     * upload_id as uploaded and starts the next one. Any other status leaves the row at '0' and
     * stops the chain. That row is picked up again by the next call to uploadDataToserver.
     */
    override fun onSubmitWorkSuccess(statusCode: Int, mSubmitWorkModel: SubmitWorkModel) {
        try {
            when (mSubmitWorkModel.result!!.status.equals("success")) {
                true -> {
                    workData =
                        SugarRecord.findWithQuery(
                            SubmittedSurveyData::class.java,
                            "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                        )
                    // The upload flag is a string, '0' pending and '1' done, matching the
                    // is_upload='0' query above.
                    workData!!.get(0).setUpload("1")
                    LTU.LE("MainDashboard", "@@updated::" + workData!!.get(0).save())
                    // Recursion through the server reply: each accepted row triggers one more
                    // upload until none remain.
                    uploadDataToserver()
                }
                false -> {
                    // contains("already") is case-sensitive, so the capitalised server message is
                    // matched by the exact equals test instead.
                    when (mSubmitWorkModel.result!!.status.equals("Already data has been uploaded for this beneficiary") || mSubmitWorkModel.result!!.status!!.contains(
                            "already"
                        )
                    ) {
                        true -> {
                            workData =
                                SugarRecord.findWithQuery(
                                    SubmittedSurveyData::class.java,
                                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                                )
                            // Marking an already-uploaded row as done keeps the chain from sending
                            // the same row again on the next pass.
                            workData!!.get(0).setUpload("1")
                            LTU.LE("MainDashboard", "@@updated::" + workData!!.get(0).save())
                            uploadDataToserver()
                        }
                        false -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
