package com.garlaren.acquisition.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.OptionKey
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.scheme_list.SurveyParam
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.view.fragments.MyProfileFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.orm.SugarRecord

class MainDashboard : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
        MultiVillageChooseActivityAdapter.IOnClickListener,
        SchemeListAdapter.IOnClickListener, IDashboardView, IRegistrationView, ISubmitWorkView {

    private var mContext: Context? = null
    private var arrVillages: MutableList<com.garlaren.acquisition.model.village_list.Datum>? = null
    private lateinit var mMultiVillageChooseAdapter: MultiVillageChooseActivityAdapter

    /**
     * Permission results are passed to every attached SurveyReportFragment and MyProfileFragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is SurveyReportFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            } else if (fragment is MyProfileFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only MyProfileFragment instances receive the forwarded activity results.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is MyProfileFragment)
                fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private var str_villages: String? = ""
    private var str_village_id: String? = ""
    private var is_same = false

    private fun dialogChooseVillagesCustom(arr_villages: MutableList<com.garlaren.acquisition.model.village_list.Datum>) {
        // Only the first opening clears the accumulated names and ids. is_same is then set and
        // later openings keep them, so earlier selections carry over into the new dialog.
        if (!is_same) {
            str_villages = ""
            str_village_id = ""
        }
        is_same = true
        // mContext must already be set, or the !! throws here.
        val dialog = Dialog(mContext!!, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_village_selection, null))
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val wlp = window!!.attributes

        wlp.gravity = Gravity.CENTER
        wlp.x = 0
        wlp.y = 0
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // *******************************  WIDGET INFLATION ***********************************************
        val rv_village_selection = dialog.findViewById<View>(R.id.dialog_village_selection_rv_villages) as RecyclerView
        val btn_village_selection_ok = dialog.findViewById<View>(R.id.dialog_village_selection_btn_ok) as TextView
        val btn_village_selection_cancel = dialog.findViewById<View>(R.id.dialog_village_selection_btn_cancel) as TextView
        val iv_village_selection_close = dialog.findViewById<View>(R.id.dialog_village_selection_iv_close) as ImageView

        // The adapter reads arrVillages, the same list that onCheckChange updates by position.
        mMultiVillageChooseAdapter = MultiVillageChooseActivityAdapter(this, arrVillages!!)
        rv_village_selection.layoutManager = LinearLayoutManager(mContext)
        rv_village_selection.adapter = mMultiVillageChooseAdapter
        rv_village_selection.visibility = View.VISIBLE

        mMultiVillageChooseAdapter!!.notifyDataSetChanged()

        btn_village_selection_ok!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    LTU.LE("MainDashboard", "villages::" + str_villages)
                    // Drops the trailing comma, so "A,B," becomes "A,B". With nothing selected the
                    // string is empty, substring(0, -1) throws, and the catch leaves the dialog
                    // open.
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_villages).setText(str_villages!!.trim { it <= ' ' }.substring(0, str_villages!!.trim { it <= ' ' }.length - 1))
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        btn_village_selection_cancel!!.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        iv_village_selection_close.setOnClickListener(View.OnClickListener { dialog.dismiss() })
    }

    /**
     * @param versionCode   Version available on the server; if larger than the installed one an update prompt is shown
     * @param forceUpdate   2 offers only update or close, any other non-zero value offers update or later
     * @param maintenance   1 shows the 'Under maintenance' prompt and closes the app
     * @param logout        1 logs out when the registration layout is hidden
     */
    private fun VersionUpdateConfirmation(versionCode: Int, forceUpdate: Int, maintenance: Int, logout: Int) {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionCode
            // Maintenance takes precedence. Only one of the maintenance, update or logout branches
            // ever runs per call.
            if (maintenance == 1) {
                val textToShow: String = mContext?.resources!!.getString(R.string.version_force_close_confirm)
                val whatHeading: String = mContext?.resources!!.getString(R.string.title_close_maintainance)
                val dialog = AlertDialog.Builder(mContext)
                dialog.setMessage(textToShow)
                dialog.setTitle(whatHeading)
                // Not cancelable, so the user must press CLOSE, which finishes the activity.
                dialog.setCancelable(false)
                dialog.setPositiveButton("CLOSE",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            finish()
                        })
                dialog.create().show()
            } else if (forceUpdate != 0 && versionCode > version) {
                //Version update
                val okButton: String
                val textToShow: String
                // With forceUpdate 2 the negative button closes the activity instead of
                // postponing.
                if (forceUpdate == 2) {
                    okButton = "CLOSE"
                    textToShow = mContext?.resources!!.getString(R.string.version_force_update_confirm)
                } else {
                    okButton = "LATER"
                    textToShow = mContext?.resources!!.getString(R.string.version_update_confirm)
                }
                val whatHeading: String = mContext?.resources!!.getString(R.string.title_new_update)

                val dialog = AlertDialog.Builder(mContext)
                dialog.setMessage(textToShow)
                dialog.setTitle(whatHeading)
                // Not cancelable, so back or an outside tap cannot skip the choice.
                dialog.setCancelable(false)
                dialog.setPositiveButton("UPDATE",
                        DialogInterface.OnClickListener { dialog, which ->
                            startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.garlaren.joint_analysis")))
                            dialog?.dismiss()
                            // The activity finishes after opening the store listing, so the user
                            // returns to a fresh start.
                            finish()
                        })

                dialog.setNegativeButton(okButton,
                        DialogInterface.OnClickListener { dialog, which ->
                            if (forceUpdate == 2) {
                                dialog.dismiss()
                                finish()
                            } else {
                                dialog.dismiss()
                            }
                        })
                dialog.create().show()
            } else if (logout == 1) {
                // Logout happens only while the registration layout is hidden.
                if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration).visibility == View.GONE) {
                    // The login flag is cleared first, then every cached scheme and survey table
                    // is emptied before routing to LoginActivity.
                    ACU.MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, false)
                    // A null where clause makes deleteAll remove every row of the table.
                    SugarRecord.deleteAll(Datum::class.java, null)
                    SugarRecord.deleteAll(SiteDatum::class.java, null)
                    SugarRecord.deleteAll(ParamDatum::class.java, null)
                    SugarRecord.deleteAll(SurveyParam::class.java, null)
                    SugarRecord.deleteAll(OptionKey::class.java, null)
                    SugarRecord.deleteAll(SchemeParams::class.java, null)
                    SugarRecord.deleteAll(SubmittedSurveyData::class.java, null)
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onCheckChange(position: Int, selected: Int) {
        // The 0/1 flag is stored as text, "0" or "1", on the village entry itself.
        arrVillages!![position].selected = "" + selected
        mMultiVillageChooseAdapter.updateData(arrVillages!!)
        mMultiVillageChooseAdapter.notifyDataSetChanged()

        // The watershed notice shows only when checking a village whose isWatersheds is exactly
        // "1", not when unchecking.
        if (arrVillages!![position].isWatersheds.equals("1", ignoreCase = false) && selected == 1) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(resources.getString(R.string.msg_activate_watershed)).setCancelable(false).setNeutralButton(resources.getString(R.string.txt_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            builder.show()
        }

        if (selected == 1) {
            // Each checked village is appended with a trailing comma. Checking A then B gives
            // "A,B," and its ids the same way.
            str_villages = str_villages.toString() + "" + arrVillages!![position].village + ","
            str_village_id = str_village_id.toString() + "" + arrVillages!![position].villageId + ","
        } else {
            // Unchecking removes every occurrence of "name," and "id," from the accumulated
            // strings.
            str_villages = str_villages?.replace(("" + arrVillages!![position].village + ","), "")
            str_village_id = str_village_id?.replace(("" + arrVillages!![position].villageId + ","), "")
        }
        LTU.LE("MainDashboard", "villages::dd:" + str_villages)
    }

}
