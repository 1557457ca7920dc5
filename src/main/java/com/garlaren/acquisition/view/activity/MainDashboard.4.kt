package com.garlaren.acquisition.view.activity

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.VU
import java.util.Locale

class MainDashboard : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
        MultiVillageChooseActivityAdapter.IOnClickListener,SchemeListAdapter.IOnClickListener,IDashboardView,IRegistrationView, ISubmitWorkView{

    /**
     * This must be assigned before validateInputs runs, since every message there dereferences it
     * with !!.
     */
    private var mContext: Context? = null

    /**
     * An empty string means no village has been picked yet. validateInputs rejects that state.
     */
    private var str_village_id = ""

    // Checks each dashboard field in order; on the first invalid one it shows a message,
    // shakes the field and returns false.
    private fun validateInputs(): Boolean {

        // One animation is loaded once and played on whichever field fails first. mContext must
        // already be set here.
        val anim = AnimationUtils.loadAnimation(mContext, 2130772007)

        // Position 0 counts as "nothing selected", so each spinner's first entry must be a
        // placeholder rather than a real choice.
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_region)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886288))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_region)!!.startAnimation(anim)
            return false
        }
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886293))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone)!!.startAnimation(anim)
            return false
        }
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886281))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle)!!.startAnimation(anim)
            return false
        }
        // The division spinner is checked only while the division row is visible. The spinner is
        // checked before its text field, so the spinner message shows first.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_division)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_division)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886501))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_division)!!.startAnimation(anim)
                return false
            }
        }
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_division)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886413))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!.setHintTextColor(resources.getColor(2131099770))
                return false
            }
        }

        // The subdivision spinner and the subdivision text field sit in separate rows. Each is
        // required only while its own row is visible, so either one, both or neither may be
        // checked.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_subdivision_sp)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886509))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision)!!.startAnimation(anim)
                return false
            }
        }
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_subdivision)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886416))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!.setHintTextColor(resources.getColor(2131099770))
                return false
            }
        }
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_section_sp)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_section)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886509))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_section)!!.startAnimation(anim)
                return false
            }
        }
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_section)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886415))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!.setHintTextColor(resources.getColor(2131099770))
                return false
            }
        }


        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886290))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka)!!.startAnimation(anim)
            return false
        }
        // A village counts as chosen only when str_village_id is set. Text in the villages field
        // alone does not pass this check.
        if (str_village_id.equals("")) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886292))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_villages)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_villages)!!.setHintTextColor(resources.getColor(2131099770))
            return false
        }

        // Place of working and employee number report through LTU.TIS with a "MainDashboard" tag,
        // not through TOAST_L.
        if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!)) {
            LTU.TIS(mContext, "MainDashboard", resources.getString(R.string.msg_empty_place_of_working))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!.setHintTextColor(resources.getColor(2131099770))
            return false
        }

        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(2131886282))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation)!!.startAnimation(anim)
            return false
        }
        if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!)) {
            LTU.TIS(mContext, "MainDashboard", resources.getString(R.string.msg_empty_employee_no))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!.setHintTextColor(resources.getColor(2131099770))
            return false
        }

        // This is reached only when every required field that is currently visible has passed its
        // check.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(2131623939, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the language item is handled and consumed here. Every other item goes to the
        // superclass.
        return when (item.itemId) {
            R.id.action_language -> {
                languageDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This holds the locale from the last setLocale call and stays null until that call happens.
     */
    private var myLocale: Locale? = null

    fun setLocale(lang: String) {
        val dm = resources.displayMetrics
        val conf = resources.configuration

        myLocale =  Locale(lang)
        conf.locale = myLocale

        resources.updateConfiguration(conf, dm)
        // The configuration is updated before onConfigurationChanged runs, so the handler sees the
        // new locale without the activity being recreated.
        onConfigurationChanged(conf);
    }
}
