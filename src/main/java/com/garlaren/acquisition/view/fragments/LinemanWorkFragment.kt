/*
 * Builds its six cards from the local SugarRecord tables when the view is created. It reads one
 * schemes row for the dates and runs one site_info query per card for the counts. The arrays
 * cards, workTypes and conditions, plus the local dates array, are parallel, so index i describes
 * a single card throughout. Scheme id, name and type come from the arguments in onCreate and are
 * forwarded unchanged, with a work_type, to each SurveyListFragment it opens. The counts are
 * computed once per view creation.
 */
package com.garlaren.acquisition.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.orm.SugarRecord

/**
 * Overview of one scheme's work: joint survey (JSR) and joint inspection (JIS) sites, each as
 * allocated, completed and pending, with their counts and last dates. A card opens
 * SurveyListFragment with the work_type whose list title and query fit it (1 allocated, 3 completed,
 * 2 pending survey work; 4, 5, 6 the same for inspection), and the count is that list's query. The
 * toolbar's filter icon opens the whole scheme (work_type 0), with the joint survey/inspection tabs.
 */
class LinemanWorkFragment : Fragment() {

    private var scheme_id = ""
    private var scheme_name = ""
    private var scheme_type = ""

    // card, count view, date view, work_type and site_info condition of each card
    private val cards = arrayOf(
        arrayOf(R.id.fragment_lineman_work_survey_cv_jsr_allocated_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value, R.id.fragment_lineman_work_survey_tv_date),
        arrayOf(R.id.fragment_lineman_work_survey_cv_jsr_completed_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value_completed, R.id.fragment_lineman_work_survey_tv_date_completed),
        arrayOf(R.id.fragment_lineman_work_survey_cv_jsr_pending_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value_pending, R.id.fragment_lineman_work_survey_tv_date_pending),
        arrayOf(R.id.fragment_lineman_work_survey_cv_jis_allocated_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value, R.id.fragment_lineman_work_inspection_tv_date),
        arrayOf(R.id.fragment_lineman_work_survey_cv_jis_completed_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value_completed, R.id.fragment_lineman_work_inspection_tv_date_completed),
        arrayOf(R.id.fragment_lineman_work_survey_cv_jis_pending_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value_pending, R.id.fragment_lineman_work_inspection_tv_date_pending))
    /**
     * Indexed like cards. Index 2, for example, is the pending-survey card: work_type "2",
     * condition verification_status='0', date jsrLstDiscDate.
     */
    private val workTypes = arrayOf("1", "3", "2", "4", "5", "6")
    /**
     * Each entry is appended as raw SQL after "and", while scheme_id is bound through the ?
     * parameter. A card's count is the number of this scheme's site_info rows matching its entry.
     */
    private val conditions = arrayOf("verification_status='' and jsr_insp_status='0'", "verification_status in (1,2,3)",
        "verification_status='0'", "jsr_insp_status='1'", "jsr_insp_status='2'", "jsr_insp_status='3'")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys missing from the arguments, or no arguments at all, leave the fields at their
        // initial values.
        arguments?.let {
            scheme_id = it.getString("scheme_id", "")
            scheme_name = it.getString("scheme_name", "")
            scheme_type = it.getString("scheme_type", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lineman_work, container, false)
        // Pops the parent manager's top back-stack entry.
        view.findViewById<View>(R.id.fragment_lineman_work_img_toolbar_back).setOnClickListener { parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.fragment_lineman_work_img_toolbar_filter).setOnClickListener { openSurveyList("0") }
        // With no matching schemes row, every date is null and shows blank, while the counts are
        // still queried.
        val scheme = SugarRecord.findWithQuery(Datum::class.java, "SELECT * FROM schemes where scheme_id=?", scheme_id).firstOrNull()
        val dates = arrayOf(scheme?.jsrLstAlocDate, scheme?.jsrLstCompDate, scheme?.jsrLstDiscDate,
            scheme?.jirLstAlocDate, scheme?.jirLstCompDate, scheme?.jirLstDiscDate)
        for (i in cards.indices) {
            // Whole rows are loaded and only the list size is used as the count.
            val count = SugarRecord.findWithQuery(SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and " + conditions[i], scheme_id).size
            view.findViewById<TextView>(cards[i][1]).text = count.toString()
            view.findViewById<TextView>(cards[i][2]).text = dates[i] ?: ""
            // The for-loop index is a fresh value on each pass, so each card's click keeps its own
            // work type.
            view.findViewById<View>(cards[i][0]).setOnClickListener { openSurveyList(workTypes[i]) }
        }
        return view
    }

    private fun openSurveyList(work_type: String) {
        val b = Bundle()
        b.putString("scheme_id", scheme_id)
        b.putString("scheme_name", scheme_name)
        b.putString("scheme_type", scheme_type)
        b.putString("work_type", work_type)
        val fragment = SurveyListFragment()
        fragment.arguments = b
        // add() rather than replace() keeps this fragment beneath the list, and addToBackStack
        // lets Back remove the list again.
        parentFragmentManager.beginTransaction().add(R.id.activity_main_dashboard_fl_frame_layout, fragment).addToBackStack(null).commit()
    }
}
