/*
 * Completion and error callback for one file download, keyed by a param id and a file name. On
 * success it builds the local path and writes it into the matching verification_data row. On
 * failure it deletes the partial file and logs the server message.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.orm.SugarRecord
import java.io.File

class DownloadPdfDownloadListener internal constructor(
    private val paramId:String,
    private val fileName:String
) : OnDownloadListener {
    override fun onDownloadComplete() {
        try {
            LTU.LE("MainDashboard", "download::completed")
            val path_f = AppConstants.BASE_FOLDER_PATH + fileName
            LTU.LI("MainDashboard", "paramID and paramValue$paramId,$fileName,$path_f")
            SugarRecord.findWithQuery(
                ParamDatum_::class.java,
                "update verification_data set param_value=? where param_id=?",
                path_f,
                paramId
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(error: Error?) {
        try {
            // Any exception from deleting is swallowed, so the error is still logged below.
            val file = File(AppConstants.BASE_FOLDER_PATH + fileName)
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LTU.LE("MainDashboard", "download::error" + error?.serverErrorMessage)
    }


}
