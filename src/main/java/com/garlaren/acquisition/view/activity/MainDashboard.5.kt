package com.garlaren.acquisition.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.OptionKey
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.scheme_list.SurveyParam
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.MyProfileFragment
import com.garlaren.acquisition.view.fragments.SettingsFragment
import com.garlaren.acquisition.view.fragments.UploadDataFragment
import com.orm.SugarRecord

class MainDashboard : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {

    /**
     * This one field is shared by the language and logout dialogs. Each close or no listener
     * dismisses through the field, so it closes whichever dialog was created last.
     */
    private var dialog: Dialog? = null
    private var str_message:String= ""

    private var mISubmitWorkPresenter : SubmitWorkPresenterImpl? = null
    private var workData: List<SubmittedSurveyData>?=null

    private fun languageDialog() {
        dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = layoutInflater.inflate(R.layout.dialog_language_selection, null)
        dialog!!.setContentView(v)
        dialog!!.setCanceledOnTouchOutside(true)
        val abc = dialog!!.window

        val wmlp = abc!!.attributes

        // Center gravity with zero x and y offsets places the dialog exactly in the middle of the
        // window.
        wmlp.gravity = Gravity.CENTER
        wmlp.x = 0
        wmlp.y = 0

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()

        val btn_english = dialog!!.findViewById<View>(R.id.dialog_lang_btn_english) as TextView
        val btn_marathi = dialog!!.findViewById<View>(R.id.dialog_lang_btn_marathi) as TextView
        val iv_close = dialog!!.findViewById<View>(R.id.dialog_lang_iv_close) as ImageView


        // Only a stored "mr" highlights Marathi. Any other value, including the "en" default when
        // nothing is saved, highlights English.
        if (MySP.getSPString(mContext, ACU.SELECTED_LOCEL, "en") == "mr") {
            btn_english.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
            btn_marathi.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
            btn_english.setTextColor(resources.getColor(R.color.colorTextYellow))
            btn_marathi.setTextColor(resources.getColor(R.color.colorPureWhite))
        } else {
            btn_english.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
            btn_marathi.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
            btn_english.setTextColor(resources.getColor(R.color.colorPureWhite))
            btn_marathi.setTextColor(resources.getColor(R.color.colorTextYellow))
        }


        btn_english.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_english.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_marathi.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_english.setTextColor(resources.getColor(R.color.colorPureWhite))
                btn_marathi.setTextColor(resources.getColor(R.color.colorTextYellow))

                // The choice is saved before setLocale and recreate(), so the selection is kept in
                // preferences as well as applied to the rebuilt activity.
                MySP.setSPString(mContext, ACU.SELECTED_LOCEL, "en")
                setLocale("en")
                // recreate() rebuilds the activity so every view is inflated again with the new
                // locale's strings.
                recreate()
            }
        })

        btn_marathi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_english.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_marathi.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_english.setTextColor(resources.getColor(R.color.colorTextYellow))
                btn_marathi.setTextColor(resources.getColor(R.color.colorPureWhite))

                MySP.setSPString(mContext, ACU.SELECTED_LOCEL, "mr")
                setLocale("mr")
                recreate()

            }
        })

        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
            }
        })
    }

    private fun logoutDialog(str_message: String) {
        dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = layoutInflater.inflate(R.layout.dialog_logout, null)
        dialog!!.setContentView(v)
        dialog!!.setCanceledOnTouchOutside(true)
        val abc = dialog!!.window

        val wmlp = abc!!.attributes

        wmlp.gravity = Gravity.CENTER
        wmlp.x = 0
        wmlp.y = 0

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()

        val tv_message = dialog!!.findViewById<View>(R.id.dialog_logout_msg) as TextView
        val btn_yes = dialog!!.findViewById<View>(R.id.dialog_logout_btn_yes) as TextView
        val btn_no = dialog!!.findViewById<View>(R.id.dialog_logout_btn_no) as TextView
        val iv_close = dialog!!.findViewById<View>(R.id.dialog_logout_iv_close) as ImageView


        tv_message.text = str_message
        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_yes.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_no.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_yes.setTextColor(resources.getColor(R.color.colorPureWhite))
                btn_no.setTextColor(resources.getColor(R.color.colorTextYellow))

                // The login flag is cleared before the local tables are wiped. finish() below
                // removes this activity, so Back cannot return to the dashboard.
                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, false)

                // Clear all locally stored scheme and survey data before returning to login
                SugarRecord.deleteAll(Datum::class.java, null)
                SugarRecord.deleteAll(SiteDatum::class.java, null)
                SugarRecord.deleteAll(ParamDatum::class.java, null)
                SugarRecord.deleteAll(SurveyParam::class.java, null)
                SugarRecord.deleteAll(OptionKey::class.java, null)
                SugarRecord.deleteAll(SchemeParams::class.java, null)
                // This wipes every submitted survey row, including ones still at is_upload '0'.
                // The offline logout message is the only warning about those rows.
                SugarRecord.deleteAll(SubmittedSurveyData::class.java, null)

                startActivity(Intent(this@MainDashboard, LoginActivity::class.java))
                finish()
            }
        })

        btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_yes.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_no.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_yes.setTextColor(resources.getColor(R.color.colorTextYellow))
                btn_no.setTextColor(resources.getColor(R.color.colorPureWhite))
                dialog!!.dismiss()

            }
        })

        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
            }
        })
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {

            R.id.nav_home -> {
                val mainDash=findViewById<LinearLayout>(R.id.activity_main_dashboard_rl_main)
                mainDash.visibility= View.VISIBLE
            }

            R.id.nav_my_profile -> {

                // When IS_MISSING is "1", profile, upload and download all show the no-internet
                // toast instead of opening. Home and settings are not gated by it.
                if(MySP.getSPString(mContext, ACU.IS_MISSING, "") == "1") {
                    LTU.TOAST_L(mContext!!, resources.getString(R.string.no_internet))
                } else {
                    // Replacing frame_layout and adding to the back stack means Back returns to
                    // the previous content. Every fragment here uses the tag "registration".
                    supportFragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.frame_layout, MyProfileFragment.newInstance(), "registration")
                            .addToBackStack(null)
                            .commit()
                }
            }

            R.id.nav_upload -> {
                if(MySP.getSPString(mContext, ACU.IS_MISSING, "") == "1") {
                    LTU.TOAST_L(mContext!!, resources.getString(R.string.no_internet))
                } else {
                    supportFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.frame_layout, UploadDataFragment.newInstance(), "registration")
                        .addToBackStack(null)
                        .commit()
                }
            }

            R.id.nav_download -> {
                if(MySP.getSPString(mContext, ACU.IS_MISSING, "") == "1") {
                    LTU.TOAST_L(mContext!!, resources.getString(R.string.no_internet))
                } else {

                    // Download is refused while any submitted survey row still has is_upload '0'.
                    // Those rows must be uploaded first. Only an empty result starts the scheme
                    // fetch.
                    workData = SugarRecord.findWithQuery(
                        SubmittedSurveyData::class.java,
                        "SELECT * FROM submitted_survey_data where is_upload='0'"
                    )
                    LTU.LE("MainDashboard", "@@size::" + workData!!.size)
                    if (workData!!.size > 0) {
                        val alertDialog: AlertDialog.Builder? = this@MainDashboard.let {
                            AlertDialog.Builder(this)
                        }
                        alertDialog?.setTitle(resources.getString(R.string.app_name))
                        alertDialog?.setMessage(resources.getString(R.string.message_need_upload))
                        // The alert is not cancelable, so only the OK button closes it.
                        alertDialog?.setCancelable(false)
                        alertDialog?.setNeutralButton(
                            resources.getString(R.string.ok),
                            DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
                        )
                        alertDialog?.show()
                    } else {
                        Utils.showProgress(mContext)
                        // The presenter field starts as null and must be assigned before this item
                        // is selected, otherwise !! throws here. The progress indicator is shown
                        // just before the request.
                        mISubmitWorkPresenter!!.getSchemeDetails(
                            MySP.getSPString(
                                mContext, ACU.USER_ID, ""
                            )
                        )
                    }
                }
            }

            R.id.nav_settings -> {
                Utils.showProgress(null)
                supportFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.frame_layout, SettingsFragment.newInstance(), "registration")
                    .addToBackStack(null)
                    .commit()
            }
            R.id.nav_logout -> {
                // The same pending-upload query as download. Here it only chooses the wording of
                // the logout prompt, and logout is still offered either way.
                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where is_upload='0'"
                )
                LTU.LE("MainDashboard", "@@size::" + workData!!.size)
                // A non-empty result selects the offline wording, which warns that unsent work
                // exists.
                if(workData!!.size>0){
                    str_message=resources.getString(R.string.msg_logout_offline)
                }else{
                    str_message=resources.getString(R.string.msg_logout)
                }
                logoutDialog(str_message)
            }
        }

        // The drawer closes after every item, including ids not matched above.
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        mDrawerLayout.closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected one in the navigation view.
        return true
    }

}
