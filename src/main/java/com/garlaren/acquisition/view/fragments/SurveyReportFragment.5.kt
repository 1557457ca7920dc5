package com.garlaren.acquisition.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.image_crop.ImageCropActivity
import com.orm.SugarRecord
import droidninja.filepicker.utils.ContentUriUtils
import java.io.File

class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick , ISurveyReportView {

    var scheme_id: String = ""
    var param_id: String = ""
    var mContext: Context? = null
    /**
     * This request code is also checked in onActivityResult to handle the scanned code result.
     */
    private val RELOAD_FRAG_CODE = 101
    private var TAG = "SurveyReportFragment"
    private val arrPhotoPaths: ArrayList<String> = ArrayList()
    private var croppedFilePath: String? = null
    private var photo_0: String = ""
    private var surveyReportTitleAdapter: SurveyReportTitleListAdapter? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LTU.LE(TAG, "code:" + requestCode + "," + resultCode)
        if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first selected URI is used, and a null intent or an empty list throws
                // here.
                val sarrPhotoPaths: ArrayList<Uri>? = data!!.getParcelableArrayListExtra("SELECTED_PHOTOS")
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPhotoPaths?.size)
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPhotoPaths?.get(0))
                var strSavedPath = ContentUriUtils.getFilePath(mContext!!, sarrPhotoPaths?.get(0)!!)
                LTU.LE(TAG, "@strSavedPath:" + strSavedPath)
                // The format check is a substring match, so ".png" anywhere in the path passes,
                // while ".PNG" or ".Jpg" fail.
                if (!strSavedPath!!.contains(".png") && !strSavedPath.contains(".jpg") && !strSavedPath.contains(".jpeg") && !strSavedPath.contains(".JPG") && !strSavedPath.contains(".JPEG")) {
                    LTU.LE(TAG, "@strSavedPath:else")
                    LTU.TOAST_L(mContext, "Invalid file format!")
                } else {
                    LTU.LE(TAG, "@strSavedPath:in")

                    // Hand the picked image to the cropper; the result comes back with request code 4
                    val intent = Intent(mContext, ImageCropActivity::class.java)
                    intent.data = Uri.fromFile(File(strSavedPath))
                    startActivityForResult(intent, 4)

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LTU.LE(TAG, "cancel cature")
            }
        } else if (requestCode == 4) {
            // The cropper's output path is read from shared preferences, not from the result
            // intent, and this runs whatever resultCode is returned.
            croppedFilePath = ACU.MySP.getSPString(mContext!!, ACU.CROP_IMAGE_PATH, "")
            // An empty path is not added to arrPhotoPaths, but it is still passed to setImage
            // below.
            if (croppedFilePath != "") {
                arrPhotoPaths.add(croppedFilePath!!)
            }

            Log.d("croppedFilePath@@@", croppedFilePath!!)
            setImage(croppedFilePath!!)

        } else if (requestCode == 235) {
            if (resultCode == Activity.RESULT_OK) {
                val sarrPdfPaths: ArrayList<Uri>? = data!!.getParcelableArrayListExtra("SELECTED_PHOTOS")
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPdfPaths?.size)
                LTU.LE(TAG, "sarrPhotoPaths: " + sarrPdfPaths?.get(0))
                val strSavedPath = ContentUriUtils.getFilePath(mContext!!, sarrPdfPaths?.get(0)!!)
                // Only ".pdf" and ".PDF" are accepted, and mixed case such as ".Pdf" is rejected.
                if (!strSavedPath!!.contains(".pdf") && !strSavedPath.contains(".PDF")) {
                    LTU.LE(TAG, "@strSavedPath:else")
                    LTU.TOAST_L(mContext, resources.getString(R.string.invalid_file_format));
                } else {
                    LTU.LE(TAG, "@strSavedPath:in")
                    val file = File(strSavedPath)
                    // The file size is read here for logging and read again for the actual check
                    // below.
                    val size = isFileLessThan2MB(file)
                    LTU.LE("size::", "size:$size")
                    if (isFileLessThan2MB(file)) {
                        val paramId = param_id
                        val schemeId = scheme_id
                        // findWithQuery runs these UPDATE statements, and its arguments bind to
                        // the ? placeholders in order.
                        SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_disc='N' where param_id=? and scheme_id=?", paramId, schemeId)
                        photo_0 = strSavedPath
                        LTU.LE("surveyReport", "path:$photo_0")

                        val strValue = photo_0
                        val paramId2 = param_id
                        val schemeId2 = scheme_id
                        // The stored label_value is the absolute file path of the PDF, not its
                        // contents.
                        SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", strValue, paramId2, schemeId2)

                        val strValue2 = photo_0
                        val paramId4 = param_id
                        val schemeId4 = scheme_id
                        // The same path is copied into verification_data so both tables hold the
                        // same value for this param and scheme.
                        SugarRecord.findWithQuery(ParamDatum_::class.java, "update verification_data set param_value=? where param_id=? and scheme_id=?", strValue2, paramId4, schemeId4)
                        // The adapter is notified only after all three updates, so the list
                        // redraws with the new path.
                        surveyReportTitleAdapter!!.notifyDataSetChanged()
                    } else {
                        LTU.TOAST_L(mContext, resources.getString(R.string.err_max_limit))
                    }

                }
                LTU.LE(TAG, "sarrPdfPaths: " + arrPhotoPaths)
            }
        } else if (requestCode == RELOAD_FRAG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                var status: String? = null
                if (extras != null) {
                    status = extras.getString("status")
                }
                LTU.LE(TAG, "code_frag:$status")
               LTU.LE(TAG,"code_frag: update verification_data set param_value='$status' where scheme_id='"+ACU.MySP.getSPString(mContext,ACU.SELECTED_SCHEME_ID,"")+"' and param_id='"+ACU.MySP.getSPString(mContext,ACU.SELECTED_PARAM_ID,"")+"' and site_id='"+ACU.MySP.getSPString(context,ACU.SITE_ID,"")+"'")
                var comment = ""
                // The scanned code must match the QR code stored for the selected parameter
                val updateRecS = if (status.equals(
                        ACU.MySP.getSPString(
                            mContext,
                            ACU.SELECTED_QRCODE,
                            ""
                        ), false
                    )
                ) {
                    comment= "Checked"
                    LTU.TOAST_L(context, context?.resources?.getString(R.string.qr_matched))
                    // The match result is written as the string "1" or "0" into is_selected, and
                    // the comment is set to "Checked" only on a match.
                    1
                } else {
                    comment = ""
                    LTU.TOAST_L(context, context?.resources?.getString(R.string.qr_unmatched))
                    0
                }
                LTU.LE("surveyReport","updateRecS:$updateRecS")
                val paramIds2 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds2 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId22 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                // Unlike the PDF branch, these updates are also filtered by site_id, so only the
                // row for the current site changes.
                SugarRecord.findWithQuery( ParamDatum_::class.java, "update verification_data set is_selected=?,comment=? "+" where param_id=? and scheme_id=? and site_id=?", updateRecS.toString(), comment, paramIds2, schemeIds2, siteId22)

                val paramIds3 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds3 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId33 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "select * from verification_data where param_id=? and scheme_id=? and site_id=?", paramIds3, schemeIds3, siteId33)

                surveyReportTitleAdapter!!.notifyDataSetChanged()
            } else {
                // Any result other than RESULT_OK clears the selection the same way a mismatched
                // code does.
                LTU.LE("surveyReport", "updateRecS:0")


                val paramIds4 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds4 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId44 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "update verification_data set is_selected='0',comment=''  where param_id=? and scheme_id=? and site_id=?", paramIds4, schemeIds4, siteId44)

                val paramIds5 = ACU.MySP.getSPString(mContext, ACU.SELECTED_PARAM_ID, "")
                val schemeIds5 = ACU.MySP.getSPString(mContext, ACU.SELECTED_SCHEME_ID, "")
                val siteId55 = ACU.MySP.getSPString(mContext, ACU.SITE_ID, "")
                SugarRecord.findWithQuery( ParamDatum_::class.java, "select * from verification_data where param_id=? and scheme_id=? and site_id=?", paramIds5, schemeIds5, siteId55)
                surveyReportTitleAdapter!!.notifyDataSetChanged()
            }
        }

    }
    private fun isFileLessThan2MB(file: File): Boolean {
        val size = file.length().toString()
        // A length above Int.MAX_VALUE (about 2.1 GB) makes toInt() throw NumberFormatException
        // instead of returning false.
        val i : Int =size.toInt()
        LTU.LE("size::", "size:$size,$i")
        // Rejects only files larger than 5,000,000 bytes, so a file of exactly 5,000,000 bytes
        // passes. A 4,900,000-byte PDF is accepted and a 5,200,000-byte one is refused.
        if(i>5000000){
            return false
        }
        return true
    }

}
