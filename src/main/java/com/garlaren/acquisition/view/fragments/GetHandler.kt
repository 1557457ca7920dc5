/*
 * Handles messages on the looper of the thread that created it, choosing work by the message's
 * what code. Code 0 refreshes the report's allocated, completed and pending counts. Codes 1 and 2
 * mark the fragment's current param and scheme row as is_disc 'Y', and code 3 marks it 'N'. Code 1
 * also offers a camera or gallery choice. Every branch reads mContext, param_id, scheme_id or view
 * from the SurveyReportFragment it holds, so those must be set before a message arrives.
 */
package com.garlaren.acquisition.view.fragments

import android.app.AlertDialog
import android.os.Message
import android.util.Log
import android.widget.TextView

import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.utils.ACU
import com.orm.SugarRecord

internal class GetHandler(private val fragment: SurveyReportFragment) : android.os.Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        Log.v("handlerRefresh", "in handler")
        when (msg.what) {
            0 -> try {
                // Both counts come from shared preferences and default to "0" when they are
                // absent.
                fragment.set_tahasil_selected(true)
                fragment.view!!.findViewById<TextView>(R.id.fragment_survey_report_txt_allocated).text = ACU.MySP.getSPString(fragment.mContext, ACU.TARGET_WORK, "0")
                fragment.view!!.findViewById<TextView>(R.id.fragment_survey_report_txt_completed).text = ACU.MySP.getSPString(fragment.mContext, ACU.COMPLETED_WORK, "0")
                // Pending is target minus completed, so a target of "10" and a completed value of
                // "4" show "6". A non-numeric stored value throws here, and the catch leaves the
                // two counts already written in place.
                fragment.view!!.findViewById<TextView>(R.id.fragment_survey_report_txt_pending).text = (ACU.MySP.getSPString(fragment.mContext, ACU.TARGET_WORK, "0").toInt() - ACU.MySP.getSPString(fragment.mContext, ACU.COMPLETED_WORK, "0").toInt()).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 -> {
                val param_id = fragment.param_id
                val scheme_id = fragment.scheme_id
                // An UPDATE is run through a query call, and its returned rows are ignored; only
                // the is_disc change matters.
                SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_disc='Y' where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())

                val builder = AlertDialog.Builder(fragment.mContext)
                builder.setTitle(fragment.mContext!!.resources.getString(R.string.piccapture))
                val str = arrayOfNulls<CharSequence>(2)
                str[0] = fragment.mContext!!.getString(R.string.camera)
                str[1] = fragment.mContext!!.getString(R.string.gallery)

                // Index 0 runs callImagePicker and index 1 runs callPdfPicker. The dialog handle
                // is not used.
                builder.setItems(str) { di, i ->
                    when (i) {
                        0 -> fragment.callImagePicker()
                        1 -> fragment.callPdfPicker()
                    }
                }
                val dialog = builder.create()
                dialog.show()
            }
            2 -> {
                val param_id2 = fragment.param_id
                val scheme_id2 = fragment.scheme_id
                // This is the same flagging as code 1, but it opens no picker dialog.
                SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_disc='Y' where param_id=? and scheme_id=?", param_id2.toString(), scheme_id2.toString())
            }
            3 -> {
                val param_id3 = fragment.param_id
                val scheme_id3 = fragment.scheme_id
                // This branch sets the flag back to 'N' for the same param and scheme pair.
                SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_disc='N' where param_id=? and scheme_id=?", param_id3.toString(), scheme_id3.toString())
            }
        }

    }

}
