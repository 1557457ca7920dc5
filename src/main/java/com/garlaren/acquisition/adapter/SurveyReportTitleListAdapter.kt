/*
 * Shows a list of survey parameter headings. Each row shows the heading's title and, under it, a
 * nested RecyclerView of the ParamDatum records loaded from the local Sugar ORM database by scheme
 * id and head id. onCreateViewHolder inflates the row layout and keeps its views in
 * BenfSurveyViewHolder. On every bind, onBindViewHolder runs the database query again and builds a
 * new SurveyReportListAdapter for that row's nested list, passing it the fragment, the context and
 * the query result.
 */
package com.garlaren.acquisition.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list_new.SurveyParam
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.orm.SugarRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class SurveyReportTitleListAdapter(
    private val surveyFrag: SurveyReportFragment,
    private val context: Context?, data: List<SurveyParam>?,
    private val reportType: String?,
    private val dist_id: String?,
    private val taluka_id: String?
) : RecyclerView.Adapter<SurveyReportTitleListAdapter.BenfSurveyViewHolder>() {

    /**
     * Holds only the child adapter created by the latest bind. Each bind overwrites it, so it
     * never refers to the adapters of the other rows on screen.
     */
    private var mBenfSurveyListAdapter: SurveyReportListAdapter? = null


    private var TAG = "SurveyReportTitleListAdapter"

    private val  data : List<SurveyParam>? = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenfSurveyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_survey_report_title, parent, false)
        return BenfSurveyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list makes this throw NullPointerException instead of returning zero, so the
        // adapter must be given a non-null list.
        return data?.size ?: throw NullPointerException()
    }

    override fun onBindViewHolder(holder: BenfSurveyViewHolder, position: Int) {

        LTU.LE(TAG,"survey::adapter::  in title onBindViewHolder start")
        holder.txtTitle.text = data?.get(position)?.headTitle
        val pkid = data?.get(position)?.schemeId
        // The divider line is hidden on every row, whatever its position.
        holder.viewLine.visibility=View.GONE

        val scope = CoroutineScope(Job() + Dispatchers.Main)

        // Data Bind
        val list = SugarRecord.findWithQuery(ParamDatum::class.java,"SELECT * FROM param_datum where scheme_id=? and pk_head_id=?", data?.get(position)?.schemeId.toString(), data?.get(position)?.sbPkId.toString())
        LTU.LE(TAG,"survey::adapter::  in title before list adapter")

        // The query runs on the calling thread during each bind. Both ids are passed through
        // toString(), so if the heading at this position is null, the query receives the text
        // "null" as its arguments.
        LTU.LE(TAG,"survey::adapter::  in title before list adapter"+list.size)
        LTU.LE(TAG,"survey::adapter::  SELECT * FROM param_datum where scheme_id="+data?.get(position)?.schemeId+" and pk_head_id="+data?.get(position)?.sbPkId)
        // Example: if the query returns three ParamDatum records, the nested list gets a new
        // adapter holding those three records and shows three fields. If it returns none, the else
        // branch clears the adapter left over from an earlier bind.
        if(list.size>0) {
            mBenfSurveyListAdapter = SurveyReportListAdapter(surveyFrag, context, list)
            // Setting the layoutManager
            holder.rvFields?.layoutManager = LinearLayoutManager(context)
            holder.rvFields?.adapter = mBenfSurveyListAdapter
            mBenfSurveyListAdapter!!.notifyDataSetChanged()
        } else {
            // A recycled row drops the fields of the param it showed before.
            holder.rvFields?.adapter = null
        }
        LTU.LE(TAG,"survey::adapter::  in title onBindViewHolder end")

    }

    /**
     * Looks up the row's views once, when the holder is created. rvFields takes the nullable type
     * from the generic findViewById, which is why the bind code reaches it through safe calls.
     */
    class BenfSurveyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtTitle: TextView = itemView.findViewById(R.id.list_item_survey_report_title)
        val viewLine: View = itemView.findViewById(R.id.list_item_survey_report_view_line)


        val rvFields = itemView.findViewById<RecyclerView>(R.id.list_item_survey_report_title_rv)

    }
}
