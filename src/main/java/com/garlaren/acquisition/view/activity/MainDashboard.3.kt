package com.garlaren.acquisition.view.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.DashboardPresenterImpl
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.view.fragments.BankDetailsFragment

class MainDashboard : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, MultiVillageChooseActivityAdapter.IOnClickListener,
    SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {


    private var mContext: Context? = null
    private var mIDashboardPresenter: DashboardPresenterImpl? = null

    /**
     * Must hold at least one character before submit. The trailing character is dropped there, so
     * "12,15," is sent as "12,15", and the initial "" makes substring(0, -1) throw.
     */
    private var str_village_id: String = ""
    private var str_taluka_id: String = ""
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer takes the first Back press. Fragment back-stack and activity handling run
        // only once it is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
    override fun onClick(v: View) {
        val id = v.id

        if (id == R.id.activity_main_dashboard_btn_submit) {
            if (validateInputs()) {
                LTU.LE("ELSE OF UPDATE BUTTON CLICK", "BUTTON CLICKED")

                // Every !! here throws NullPointerException if that value is still unset. The
                // presenter, the context, the stored district id and each str_ field must all be
                // filled before submit. The fixed "" and "Saving" sit by position, so this
                // argument order must match userRegistration's parameters.
                mIDashboardPresenter!!.userRegistration(
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_full_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_address).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_mobile_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_email_id).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_adhar_no).text.toString(),
                    "",
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_holder_name).text.toString(),
                    "Saving",
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city).text.toString(),
                    ACU.MySP.getSPString(mContext!!, ACU.DIST_ID, "")!!, str_taluka_id,
                    // the stored village ids end with a separator, which is cut off here
                    str_village_id.trim().substring(0, str_village_id.trim().length - 1),
                    str_resion_name!!,
                    str_zone_name!!, str_circle_name!!, str_div_name!!,
                    str_subdiv_name!!, str_section_name!!,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working).text.toString(),
                    str_designation!!,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_division).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_section).text.toString()
                )

            }
        } else if (id == R.id.activity_main_dashboard_btn_bank_details) {
            // addToBackStack lets Back pop this fragment off drawer_layout. The activity does not
            // finish on that press.
            supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.drawer_layout, BankDetailsFragment.newInstance(), "bankdetails")
                .addToBackStack(null)
                .commit()

        } else if (id == R.id.activity_main_dashboard_choose_village) {
            // A null arrVillages throws inside this try and is only printed, so no toast appears.
            // Only a loaded but empty list shows the empty-list message.
            try {
                if (arrVillages!!.size > 0) {
                    dialogChooseVillagesCustom(arrVillages!!)
                } else

                    LTU.TOAST_L(mContext, resources.getString(R.string.txt_empty_list))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    /**
     * Stays null until a village list is assigned, and the choose-village click depends on that.
     */
    private var arrVillages: List<com.garlaren.acquisition.model.village_list.Datum>? = null
    private var str_resion_name: String? = null
    private var str_zone_name: String? = null
    private var str_circle_name: String? = null
    private var str_div_name: String? = null
    private var str_subdiv_name: String? = null
    private var str_section_name: String? = null
    private var str_designation: String? = null
}
