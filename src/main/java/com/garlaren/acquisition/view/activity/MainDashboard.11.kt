package com.garlaren.acquisition.view.activity

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.model.region_list.Region
import com.garlaren.acquisition.utils.ACU

// Dashboard activity. Holds the spinner setup for the taluka, region, zone, circle and
// division selectors: each fills its list, binds it to its spinner and restores the saved choice.
class MainDashboard constructor(
) : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener,
    SchemeListAdapter.IOnClickListener,
    IDashboardView,
    IRegistrationView,
    ISubmitWorkView {

    private var talukaList: MutableList<com.garlaren.acquisition.model.taluka_list.Datum>? = null
    private var regionList: MutableList<Region>? = null
    private var zoneList: MutableList<com.garlaren.acquisition.model.zone_list.Datum>? = null
    private var circleList: MutableList<com.garlaren.acquisition.model.circle_list.Datum>? = null
    private var divisionList: MutableList<com.garlaren.acquisition.model.division_list.Datum>? = null

    private var mContext: Context? = null
    /**
     * Rebuilds the taluka spinner from datumList. talukaList and mContext must already be
     * non-null, and datumList must not be null, or the !! calls throw. An empty datumList leaves
     * only the placeholder entry.
     */
    private fun setTalukaAdapter(datumList: List<com.garlaren.acquisition.model.taluka_list.Datum>?) {
        // Cleared first so repeated calls replace the entries instead of appending to those from
        // an earlier call.
        talukaList!!.clear()
        // Placeholder kept at index 0 with id "0", the same value the saved-choice check below
        // treats as nothing chosen. Server entries start at index 1: with three server entries the
        // list holds four, and the second server entry sits at index 2.
        var defaultDatum = com.garlaren.acquisition.model.taluka_list.Datum()
        defaultDatum.talukaId = "0"
        defaultDatum.taluka = mContext!!.resources.getString(2131886530)
        talukaList!!.add(defaultDatum)
        // The check only skips the copy; the adapter is still built, so the spinner always shows
        // at least the placeholder.
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                talukaList!!.add(datumList[i])
            }
        }

        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.taluka_list.Datum?> =
            ArrayAdapter<com.garlaren.acquisition.model.taluka_list.Datum?>(
                mContext!!, android.R.layout.simple_spinner_item, talukaList!!
            )
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).adapter = dataAdapter

        // An empty or "0" saved taluka means no choice. The label goes bold and the spinner keeps
        // whatever enabled state it already had.
        if (ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == "" || ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.BOLD)
        } else {
            // Index 0 cannot match here, because "0" was handled above, so a match always lands on
            // a server entry.
            for (i in 0..talukaList!!.size - 1) {
                // Compared as exact strings, so a saved id only matches when its text is identical
                // to a talukaId.
                if (ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == talukaList!![i].talukaId) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).setSelection(i)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.NORMAL)
                    // A matched saved taluka is locked: the spinner is disabled and its background
                    // removed, so the value shows as fixed text.
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).background = null
                    // The break is needed. Without it, later non-matching entries would run the
                    // else branch, making the label bold and enabling the spinner again.
                    break
                } else {
                    // This runs for each entry before a match. If nothing matches, for example
                    // when the saved id is missing from the new list, the spinner ends enabled and
                    // the label bold.
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.BOLD)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).isEnabled = true
                }
            }
        }
    }

    /**
     * Same steps as setTalukaAdapter for regions, keyed on the saved REGION_ID and matched against
     * Region.id. The placeholder again has id "0" at index 0, and a null datumList throws.
     */
    private fun setRegionAdapter(datumList: List<Region>?) {
        regionList!!.clear()
        var defaultDatum = Region()
        defaultDatum.id = "0"
        defaultDatum.region = mContext!!.resources.getString(2131886505)
        regionList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                regionList!!.add(datumList[i])
            }
        }

        val dataAdapter: ArrayAdapter<Region?> =
            ArrayAdapter<Region?>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                regionList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).adapter = dataAdapter
        // An empty or "0" saved region counts as unset, so the spinner stays selectable.
        if (ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..regionList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == regionList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).isEnabled = false
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.NORMAL)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).background = null
                    // Stops the scan so the else branch cannot undo the lock on the matched
                    // region.
                    break
                } else {
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.BOLD)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).isEnabled = true
                }
            }
        }
    }

    /**
     * Same steps for zones, keyed on the saved ZONE_ID. A matched zone disables the spinner; no
     * match leaves it enabled.
     */
    private fun setZoneAdapter(datumList: List<com.garlaren.acquisition.model.zone_list.Datum>?) {
        zoneList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.zone_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.zone = mContext!!.resources.getString(2131886515)
        zoneList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                zoneList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.zone_list.Datum?> =
            ArrayAdapter<com.garlaren.acquisition.model.zone_list.Datum?>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                zoneList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..zoneList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == zoneList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.NORMAL)
                    // Stops the scan so the else branch cannot re-enable the spinner after the
                    // zone match.
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    /**
     * Same steps for circles, keyed on the saved CIRCLE_ID. The placeholder label is written to
     * circleName.
     */
    private fun setCircleAdapter(datumList: List<com.garlaren.acquisition.model.circle_list.Datum>?) {
        circleList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.circle_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.circleName = mContext!!.resources.getString(2131886495)
        circleList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                circleList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.circle_list.Datum?> =
            ArrayAdapter<com.garlaren.acquisition.model.circle_list.Datum?>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                circleList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..circleList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == circleList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.NORMAL)
                    // Stops the scan so the else branch cannot re-enable the spinner after the
                    // circle match.
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    /**
     * Same steps for divisions, keyed on the saved DIVISION_ID. The placeholder label is written
     * to divisionName.
     */
    private fun setDivisionAdapter(datumList: List<com.garlaren.acquisition.model.division_list.Datum>?) {
        divisionList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.division_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.divisionName = mContext!!.resources.getString(2131886502)
        divisionList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                divisionList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.division_list.Datum?> =
            ArrayAdapter<com.garlaren.acquisition.model.division_list.Datum?>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                divisionList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..divisionList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == divisionList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.NORMAL)
                    // Stops the scan so the else branch cannot re-enable the spinner after the
                    // division match.
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

}
