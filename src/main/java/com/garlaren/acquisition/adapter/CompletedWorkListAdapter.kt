/*
 * Shows submitted survey records as rows with the beneficiary name, site address and a status
 * label picked from the report type. RecyclerView calls onCreateViewHolder to inflate a row,
 * BenfSurveyViewHolder looks up that row's views once, and onBindViewHolder then fills them for a
 * position from the list given at construction. The list reference is set only at construction, so
 * the row count follows that list.
 */
package com.garlaren.acquisition.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.utils.LTU

class CompletedWorkListAdapter(private val context: Context?, data: List<SubmittedSurveyData>) :
    RecyclerView.Adapter<CompletedWorkListAdapter.BenfSurveyViewHolder>() {

    /**
     * Nullable var, but the shown code only ever assigns it from the non-null constructor
     * argument, which is why getItemCount can assert it.
     */
    private var data: List<SubmittedSurveyData>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : BenfSurveyViewHolder {
        // completed work list item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_upload_data, parent, false)
        return BenfSurveyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data!!.size
    }

    override fun onBindViewHolder(holder: BenfSurveyViewHolder, position: Int) {
        holder.txtBenfName.text = data?.get(position)?.benefName
        holder.txtAddress.text = data?.get(position)?.siteAddress
        val reportType = data?.get(position)?.reportType
        // Case-sensitive match: only exactly "inspection" gets the inspection label, while
        // "Inspection", any other text or a null reportType (String?.equals returns false for a
        // null receiver against a non-null string) shows the verification label.
        if (reportType.equals("inspection", ignoreCase = false)) {
            holder.txtStatus.text = context?.getString(R.string.txt_inspection)
        } else {
            holder.txtStatus.text = context?.getString(R.string.txt_verification)
        }
        // Tapping the survey button only writes a log entry under the SurveyReportFragment tag.
        holder.btnSurvey.setOnClickListener {
            LTU.LE("SurveyReportFragment", "start ")
        }
    }

    /**
     * Finds each child view by id once per inflated row, so binding reuses the references; cvMain
     * and txtAdhar are kept private to the holder.
     */
    class BenfSurveyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cvMain: CardView = itemView.findViewById(R.id.list_item_benf_survey_list_cv_main)

        val txtBenfName: TextView = itemView.findViewById(R.id.list_item_benf_survey_list_txt_benf_name)

        val txtAddress: TextView = itemView.findViewById(R.id.list_item_benf_survey_list_txt_address)

        private val txtAdhar: TextView = itemView.findViewById(R.id.list_item_benf_survey_list_txt_adhar)

        val txtStatus: TextView = itemView.findViewById(R.id.list_item_benf_survey_list_txt_status)

        val btnSurvey: TextView = itemView.findViewById(R.id.list_item_benf_survey_list_btn_survey)
    }
}
