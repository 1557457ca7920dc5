package com.garlaren.dairyqrcode

import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.view.fragments.LinemanWorkFragment
import com.garlaren.acquisition.view.fragments.SurveyListFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.garlaren.acquisition.view.fragments.VerificationHost
import com.garlaren.acquisition.view.fragments.VerificationHost.idle
import com.garlaren.acquisition.view.fragments.VerificationHost.top
import com.garlaren.dairyqrcode.view.fragments.ViewPDFFragment
import com.orm.SugarRecord
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewPDFFragmentTest {
    private fun lay(v: View) { v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); v.layout(0, 0, 1080, 1920) }

    @Test
    fun explore() {
        val dash = VerificationHost.dashboard()
        VerificationHost.storeSites()
        val url = TestHost.server.url() + "static/satbara.png"
        SugarRecord.executeQuery("update param_datum set label_value=? where param_id='1012'", url)
        VerificationHost.tapScheme(dash)
        top<LinemanWorkFragment>(dash).requireView().findViewById<View>(R.id.fragment_lineman_work_survey_cv_jsr_allocated_work).performClick(); idle()
        top<SurveyListFragment>(dash).requireView().findViewById<View>(R.id.fragment_survey_list_txt_new_benf_survey).performClick(); idle()
        val sr = top<SurveyReportFragment>(dash)
        val v = sr.requireView()
        for (id in listOf(R.id.fragment_survey_report_sp_select_district, R.id.fragment_survey_report_sp_select_tahsil, R.id.fragment_survey_report_sp_select_village, R.id.fragment_survey_report_sp_select_pada)) {
            val sp = v.findViewById<Spinner>(id)
            println("spinner $id count " + sp.adapter?.count)
            sp.setSelection(1); idle()
        }
        v.findViewById<View>(R.id.fragment_survey_report_rb_mscdcl_yes).performClick()
        v.findViewById<View>(R.id.fragment_survey_report_rb_scheme_yes).performClick(); idle()
        v.findViewById<View>(R.id.fragment_survey_report_txt_start_survey).performClick(); idle()
        val rv = v.findViewById<RecyclerView>(R.id.fragment_survey_report_rv_param)
        lay(rv); idle()
        println("titles " + rv.adapter?.itemCount)
        var clicked = false
        for (i in 0 until (rv.adapter?.itemCount ?: 0)) {
            val inner = rv.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<RecyclerView>(R.id.list_item_survey_report_title_rv) ?: continue
            lay(inner)
            for (j in 0 until (inner.adapter?.itemCount ?: 0)) {
                val iv = inner.findViewHolderForAdapterPosition(j)?.itemView?.findViewById<View>(R.id.list_item_service_parameter_iv_field_val) ?: continue
                if (iv.visibility == View.VISIBLE && !clicked) { println("click row $i/$j"); iv.performClick(); clicked = true }
            }
        }
        idle()
        val pdf = top<ViewPDFFragment>(dash)
        println("webview url " + shadowOf(pdf.requireView().findViewById<WebView>(R.id.fragment_view_pdf_webview)).lastLoadedUrl)
        pdf.requireView().findViewById<View>(R.id.fragment_view_pdf_txt_verified).performClick(); idle()
        println("is_disc " + SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where param_id='1012'").map { it.isDisc })
    }
}
