/*
 * Checks the six work cards of the lineman screen for a scheme. The cards are checked after one
 * seeded site is set pending verification. The test reads the count each card shows and the first
 * survey and inspection dates. It also checks that each card opens a survey list for scheme 101
 * whose work type, title and row count match the card. The dashboard and the scheme tap come from
 * VerificationHost. Each opened list is popped before the next card, so top finds the cards screen
 * again.
 */
package com.garlaren.acquisition.view.fragments

import android.view.View
import android.widget.TextView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.VerificationHost.idle
import com.garlaren.acquisition.view.fragments.VerificationHost.dashboard
import com.garlaren.acquisition.view.fragments.VerificationHost.tapScheme
import com.garlaren.acquisition.view.fragments.VerificationHost.top
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinemanWorkFragmentTest {
    @Before
    fun setUp() { TestHost.setUp() }

    @Test
    fun cardsCountTheSitesOfTheirListAndOpenIt() {
        val dash = dashboard()
        // one site of Pune Ring Road has been found pending verification (the seed has none)
        SugarRecord.executeQuery("update site_info set verification_status='0' where site_id='5001'")
        tapScheme(dash)
        val v = top<LinemanWorkFragment>(dash).requireView()
        // card, count, date, work type and list title
        val cards = listOf(
            listOf(R.id.fragment_lineman_work_survey_cv_jsr_allocated_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value, R.id.fragment_lineman_work_survey_tv_date, "1", "Joint Survey: Allocated Work"),
            listOf(R.id.fragment_lineman_work_survey_cv_jsr_completed_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value_completed, R.id.fragment_lineman_work_survey_tv_date_completed, "3", "Joint Survey: Completed Work"),
            listOf(R.id.fragment_lineman_work_survey_cv_jsr_pending_work, R.id.fragment_lineman_work_survey_tv_jsr_work_value_pending, R.id.fragment_lineman_work_survey_tv_date_pending, "2", "Joint Survey: Pending Work"),
            listOf(R.id.fragment_lineman_work_survey_cv_jis_allocated_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value, R.id.fragment_lineman_work_inspection_tv_date, "4", "Joint Inspection: Allocated Work"),
            listOf(R.id.fragment_lineman_work_survey_cv_jis_completed_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value_completed, R.id.fragment_lineman_work_inspection_tv_date_completed, "5", "Joint Inspection: Completed Work"),
            listOf(R.id.fragment_lineman_work_survey_cv_jis_pending_work, R.id.fragment_lineman_work_inspection_tv_jsr_work_value_pending, R.id.fragment_lineman_work_inspection_tv_date_pending, "6", "Joint Inspection: Pending Work"))
        val counts = cards.map { v.findViewById<TextView>(it[1] as Int).text.toString() }
        // Counts are read once, before any card opens, and reused as the row count each list must
        // show.
        assertEquals(listOf("0", "1", "1", "1", "0", "0"), counts)
        assertEquals("2024-05-02", v.findViewById<TextView>(R.id.fragment_lineman_work_survey_tv_date).text.toString())
        assertEquals("2024-05-10", v.findViewById<TextView>(R.id.fragment_lineman_work_inspection_tv_date).text.toString())
        // Each card must open a list for the same scheme, carrying the card's work type as its
        // work_type argument.
        for ((i, card) in cards.withIndex()) {
            v.findViewById<View>(card[0] as Int).performClick()
            idle()
            val list = top<SurveyListFragment>(dash)
            assertEquals("101", list.scheme_id)
            assertEquals(card[3], list.requireArguments().getString("work_type"))
            assertEquals(card[4], list.requireView().findViewById<TextView>(R.id.fragment_survey_list_txt_toolbar_title).text.toString())
            assertEquals("card $i", counts[i], list.siteInfoData!!.size.toString())
            // Popping at once and idling puts the cards screen back on top for the next click.
            dash.supportFragmentManager.popBackStackImmediate()
            idle()
        }
        // The completed card and the pending card each list exactly one beneficiary.
        assertEquals(listOf("Lata Gaikwad"), names(dash, cards[1][0] as Int))
        assertEquals(listOf("Dattatray Shinde"), names(dash, cards[2][0] as Int))
    }

    /**
     * Opens one card's list, reads its beneficiary names and pops the list only after the names
     * are taken.
     */
    private fun names(dash: MainDashboard, card: Int): List<String?> {
        top<LinemanWorkFragment>(dash).requireView().findViewById<View>(card).performClick()
        idle()
        return top<SurveyListFragment>(dash).siteInfoData!!.map { it.benfName }.also { dash.supportFragmentManager.popBackStackImmediate() }
    }
}
