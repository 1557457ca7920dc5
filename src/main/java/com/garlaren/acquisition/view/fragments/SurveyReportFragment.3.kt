package com.garlaren.acquisition.view.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.LocationListener
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.orm.SugarRecord
import org.json.JSONObject

/**
 * Collects a survey for the selected district, taluka, village and pada, and stores it locally as
 * a SubmittedSurveyData row.
 */
class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    SurveyReportListAdapter.OnImageClick,
    ISurveyReportView {

    private var TAG: String = "SurveyReportFragment"

    private var mView: View? = null
    private lateinit var mContext: Context
    private var site_id: String? = ""
    /**
     * The location ids use "0" to mean nothing is selected. The start-survey checks depend on that
     * sentinel.
     */
    private var dist_id: String? = "0"
    private var taluka_id: String? = "0"

    private var village_id: String? = "0"

    private var pada_id: String? = "0"
    private var report_type = ""

    private var photo_1 = ""
    private var photo_2 = ""
    private var photo_3 = ""
    private var photo_4 = ""
    private var photo_5 = ""
    private var photo_6 = ""
    private var upload_copy = ""

    private var photo_officer = ""
    private var photo_benf = ""
    private var photo_se = ""

    private var str_discrebuncy = ""
    private var is_tahasil_selected: Boolean = false
    private var str_network = ""

    var scheme_id: String? = ""
    private var is_scheme: String = ""
    private var is_mscdcl: String = ""
    private var is_network: String? = ""

    /**
     * handlerRefresh can be read from outside, but it can only be assigned inside this class.
     */
    companion object {
        var handlerRefresh: Handler? = null
            private set
    }

    override fun onClick(v: View) {

        when (v.getId()) {

            R.id.fragment_survey_report_img_take_picture_photo_officer -> {
                LTU.LE(TAG, "thumbscan")
                // The image slot code is written before the picker or dialog opens, so the stored
                // code always matches the last button tapped. Both officer photo buttons and the
                // officer scan share "5".
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())
            }

            R.id.fragment_survey_report_img_take_picture_photo_officer_q -> {
                LTU.LE(TAG, "q thumbscan")
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())
            }

            R.id.fragment_survey_report_img_photo_officer_scan -> {
                Utils.hideKeyboard(requireActivity())

                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "5")
                showSignatureDialog()
            }

            R.id.fragment_survey_report_img_officer_scan -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "4")
                showSignatureDialog()
            }
            R.id.fragment_survey_report_img_photo1 -> {
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "1")
                callImagePicker()
                Utils.hideKeyboard(requireActivity())

            }
            R.id.fragment_survey_report_img_photo2 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "2")
                callImagePicker()
            }
            R.id.fragment_survey_report_img_photo3 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "3")
                callImagePicker()
            }
            R.id.fragment_survey_report_img_photo4 -> {
                Utils.hideKeyboard(requireActivity())
                // Photos 4 to 6 use codes 7, 8 and 9 because 4 and 6 already belong to the officer
                // and SE signature scans.
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "7")
                callImagePicker()
            }
            R.id.fragment_survey_report_img_photo5 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "8")
                callImagePicker()
            }
            R.id.fragment_survey_report_img_photo6 -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "9")
                callImagePicker()
            }
            R.id.fragment_survey_report_img_se_scan -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "6")
                showSignatureDialog()
            }

            R.id.fragment_survey_report_img_upload_copy -> {
                Utils.hideKeyboard(requireActivity())
                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "10")
                callImagePicker()
            }

            R.id.fragment_survey_report_btn_back -> {
                Utils.hideKeyboard(requireActivity())
                fragmentManager!!.popBackStack()
            }
            R.id.fragment_survey_report_btn_save_survey -> {
                if (validateInputs()) {
                    saveSurveyReport("1", "")
                }

            }

            R.id.fragment_survey_report_txt_start_survey -> {
                // The selections are checked in order: district, taluka, village, then pada. Only
                // the first missing one is reported.
                if (dist_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_district))
                    return
                }
                if (taluka_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_taluka))
                    return
                }
                if (village_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_village))
                    return
                }

                if (pada_id == "0") {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_pada))
                    return
                }
                // The survey can only start once both the MSEDCL choice and the scheme choice are
                // non-empty.
                if (is_mscdcl != "" && is_scheme != "") {
                    var start_survey: TextView = requireView().findViewById(R.id.fragment_survey_report_txt_start_survey)

                    // The same button serves two steps. The literal label "Submit" commits the
                    // pada flags, and any other label opens the survey form. A translated label
                    // would always take the else branch.
                    if (start_survey.text.toString() == "Submit") {
                        LTU.TOAST_L(mContext, "Submited")
                        // This UPDATE runs through findWithQuery and its result list is ignored.
                        // It also sets is_upload back to '0' for this pada and scheme.
                        SugarRecord.findWithQuery<Pada>(Pada::class.java, "update pada set is_msedcl=?,is_scheme=?,is_upload='0' where pada_id=? and scheme_id=?", is_mscdcl, is_scheme, pada_id.toString(), scheme_id.toString())
                        requireView().findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).setSelection(0)
                        uploadPadaDataToserver()
                    } else {
                        Utils.showProgress(mContext)
                        setAdapter()
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_submit)).visibility = View.VISIBLE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_survey)).visibility = View.VISIBLE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_selection)).visibility = View.GONE
                    }


                } else {
                    LTU.TOAST_L(mContext, resources.getString(R.string.select_mscdcl))
                }


            }

        }
    }

    /**
     * status and remark are each stored twice: as surveyStatus/approve and as
     * verificationRemark/approveComment.
     */
    private fun saveSurveyReport(status: String, remark: String) {

        Utils.hideKeyboard(requireActivity())
        var flag: Boolean = true
        var title: String = ""
        is_tahasil_selected = true
        if (is_tahasil_selected) {
            var surveyData = JSONObject()
            var verificationData = JSONObject()

            for (paramDatum: ParamDatum in SugarRecord.findWithQuery<ParamDatum>(ParamDatum::class.java, "SELECT * FROM param_datum where scheme_id=?", scheme_id.toString())) {

                // Fields with optType "5" are flagged "1" and are exempt from the required-field
                // check below.
                var is_Disc = "0"
                if (paramDatum.optType == "5") {
                    is_Disc = "1"
                }

                // Each entry is value__flag__isDisc. With labelValue "12", optType "5" and isDisc
                // "N", the entry is "12__1__N". A null part is written as "null".
                surveyData.put(paramDatum.lablePrefix, paramDatum.labelValue + "__" + is_Disc + "__" + paramDatum.isDisc)
                // Each entry is verified@isVerifiedField__comment. With "1", "Y" and "ok", the
                // entry is "1@Y__ok".
                verificationData.put(paramDatum.lablePrefix, paramDatum.verified + "@" + paramDatum.isVerifiedField + "__" + paramDatum.comment)

                // Stop at the first required field that was left empty
                if (paramDatum.optType != "5" && paramDatum.labelValue == "" && paramDatum.isValidate == "Y") {
                    // The field title is shown in the "not filled" toast. No record is saved when
                    // this branch is taken.
                    title = paramDatum.paramTitle!!
                    flag = false
                    break
                }

                // An empty taluka is caught by the check above, and only a null taluka reaches
                // this throw. The exception is not caught in this method, so the save is aborted.
                if (paramDatum.lablePrefix == "taluka" && paramDatum.labelValue == null) {
                    throw NullPointerException()
                }
            }
            LTU.LE(TAG, "surveyData:d:" + surveyData.toString())
            LTU.LE(TAG, "surveyData:d:" + verificationData.toString())
            // A record is saved only if every required field passed the check.
            if (flag) {
                try {

                    var submittedSurveyData = SubmittedSurveyData()
                    submittedSurveyData.schemeId = scheme_id
                    submittedSurveyData.siteId = site_id
                    submittedSurveyData.districtId = dist_id
                    submittedSurveyData.verificationData = verificationData.toString()
                    submittedSurveyData.surveyData = surveyData.toString()
                    submittedSurveyData.officerName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)).text.toString()
                    submittedSurveyData.officerSign = photo_officer
                    submittedSurveyData.benefName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name)).text.toString()
                    submittedSurveyData.benefRelation = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_relation)).text.toString()
                    submittedSurveyData.benefSign = photo_benf
                    submittedSurveyData.seName = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_se_name)).text.toString()
                    submittedSurveyData.seSign = photo_se
                    submittedSurveyData.siteLatLong = (mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)).text.toString()
                    submittedSurveyData.accuracy = ACU.MySP.getSPString(mContext, ACU.ACCURACY, "0.0")
                    submittedSurveyData.siteAddress = (mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)).text.toString()
                    submittedSurveyData.photo1 = photo_1
                    submittedSurveyData.photo1Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo1)).text.toString()
                    submittedSurveyData.photo2Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo2)).text.toString()
                    submittedSurveyData.photo3Landmark = (mView!!.findViewById<EditText>(R.id.fragment_survey_report_edt_photo3)).text.toString()
                    submittedSurveyData.photo2 = photo_2
                    submittedSurveyData.photo3 = photo_3
                    submittedSurveyData.photo4 = photo_4
                    submittedSurveyData.photo5 = photo_5
                    submittedSurveyData.photo6 = photo_6
                    submittedSurveyData.upload = "0"
                    // The time is taken at save time, not when the survey was started.
                    submittedSurveyData.surveyTime = "" + DTU.getCurrentDateTimeStamp(DTU.YMD_HMS)
                    submittedSurveyData.discrepancy = str_discrebuncy
                    submittedSurveyData.verificationRemark = remark
                    submittedSurveyData.surveyStatus = status
                    submittedSurveyData.networkAvail = is_network
                    submittedSurveyData.networkSims = str_network
                    submittedSurveyData.approve = status
                    submittedSurveyData.approveComment = remark
                    submittedSurveyData.reportType = report_type
                    submittedSurveyData.uploadCopy = upload_copy
                    // The row is persisted before the dialog appears. The dialog cannot be
                    // cancelled, so Yes is the only way to reset the form.
                    submittedSurveyData.save()

                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle(resources.getString(R.string.success))
                    builder.setMessage(resources.getString(R.string.survey_saved_successfully))
                    builder.setCancelable(false)
                    // This clears label_value for every param_datum row, not just the rows of the
                    // current scheme.
                    builder.setPositiveButton(resources.getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                        SugarRecord.findWithQuery<ParamDatum>(ParamDatum::class.java, "update param_datum set label_value=''")

                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_report_ll_submit)).visibility = View.GONE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_survey)).visibility = View.GONE
                        (requireView().findViewById<LinearLayout>(R.id.fragment_survey_ll_selection)).visibility = View.VISIBLE
                        try {
                            var pending_count: TextView = requireView().findViewById(R.id.fragment_survey_report_txt_pending)


                            // The pending count is read from the displayed text and reduced by
                            // one, so "5" becomes 4. Nothing stops "0" from becoming -1.
                            // Non-numeric text throws NumberFormatException, which skips both the
                            // pada update and setPadaAdapter.
                            var p_count = pending_count.text.toString().toInt() - 1
                            SugarRecord.findWithQuery<Pada>(Pada::class.java, "update pada set pending_count=? where scheme_id=? and pada_id=?", p_count.toString(), scheme_id.toString(), pada_id.toString())
                            setPadaAdapter(village_id!!)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // scheduleAlarm sits outside the try, so it runs even if the count update
                        // failed.
                        scheduleAlarm()

                        requireView().findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).setSelection(0)
                    })
                    builder.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                LTU.TOAST_L(mContext, title + " " + resources.getString(R.string.not_filled))
            }
        }


    }

}
