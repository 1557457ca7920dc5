/*
 * Runs the sign-in screen and moves a signed-in user on to MainDashboard. onCreate asks for
 * permissions, wires the views, asks the presenter for force-update data and fetches a Firebase
 * token. Presenter calls and their callbacks run in a fixed chain: loginApiCall leads to
 * onLoginSuccess, which stores the user fields and calls getSchemeDetails. onSchemeListSuccess
 * then replaces the local SugarRecord tables. The scheme callbacks and the district/village
 * callbacks all set the login flag and replace the task with MainDashboard. Utils.showProgress is
 * started on login, and the callbacks that end the chain stop it again.
 */
package com.garlaren.acquisition.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.garlaren.acquisition.R
import com.garlaren.acquisition.interfaces.login.ILoginPresenter
import com.garlaren.acquisition.interfaces.login.ILoginView
import com.garlaren.acquisition.interfaces.login.LoginPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.dist_village_list.WorkDatum
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.forgot_password.ForgotPasswordModel
import com.garlaren.acquisition.model.login.LoginModel
import com.garlaren.acquisition.model.login.error.LoginErrorModel
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.OptionKey
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.scheme_list.SurveyDatum
import com.garlaren.acquisition.model.scheme_list.SurveyParam
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.VU
import com.orm.SugarRecord
import kotlinx.android.synthetic.main.activity_login.*
import java.io.File
import java.util.Locale

/**
 * Serves as both the click handler for its own buttons and the ILoginView that LoginPresenterImpl
 * reports back to.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener, ILoginView {

    /**
     * Assigned in initializeUI; onCreate calls that before FCMRegistration, so the token listener
     * there can read it with !!.
     */
    internal var mContext: Context? = null
    private var mILoginPresenter: ILoginPresenter? = null
    private var myLocale: Locale? = null
    private var dialog: Dialog? = null
    private var inputMethodManager: InputMethodManager? = null
    private var btnDialogSend: TextView? = null
    private var btnDialogCancel: TextView? = null
    internal var edtDialogForgotPassword: EditText? = null
    private var builder: AlertDialog.Builder? = null
    private var is_verified = "0"
    private var str_mobile = ""
    internal val TAG = "LoginActivity"
    /**
     * Request code matched in onActivityResult against the credential picker's result.
     */
    private val CREDENTIAL_PICKER_REQUEST = 1
    private var not_available = false
    private var pdfurl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Permissions are requested before the layout is wired; the dialog or snackbar from that
        // request can appear over the screen.
        requestPermissions()
        initializeUI()
        // Must run after initializeUI, because its success listener dereferences mContext.
        FCMRegistration()
    }

    private fun initializeUI() {
        mContext = this@LoginActivity

        // The presenter takes this activity as its view, so every API result comes back through
        // the on...Success and on...Error overrides below.
        mILoginPresenter = LoginPresenterImpl(this)

        activity_login_btn_login.setOnClickListener(this)
        activity_login_btn_forgot_password.setOnClickListener(this)
        activity_login_btn_register.setOnClickListener(this)


        // A stored "mr" leaves the toggle unchecked; "en" or no stored value (the default is "en")
        // leaves it checked.
        if (MySP.getSPString(mContext, ACU.SELECTED_LOCALE, "en") == "mr") {
            tb_language.isChecked = false
        } else {
            tb_language.isChecked = true
        }


        // Stores the chosen locale before recreate(), so the recreated activity's initializeUI
        // reads the new value and sets the toggle to match.
        tb_language.setOnClickListener {
            if (tb_language.isChecked) {
                MySP.setSPString(mContext, ACU.SELECTED_LOCALE, "en")
                setLocale("en")
                recreate()
            } else {
                MySP.setSPString(mContext, ACU.SELECTED_LOCALE, "mr")
                setLocale("mr")
                recreate()
            }
        }

        // Makes the right-hand compound drawable of the password field act as a show/hide button.
        activity_login_edt_password?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Only a release whose raw x is within the drawable's width of the field's right
                // edge counts. For example, with right 1000 and a drawable 60 wide, rawX 940 or
                // more toggles and 939 does not. This reads getCompoundDrawables()[2], so it
                // relies on a right drawable always being set.
                if (event.rawX >= activity_login_edt_password.getRight() - activity_login_edt_password.getCompoundDrawables()[2].getBounds().width()) {
                    // A field showing plain text is switched back to masked password input with
                    // the "off" icon; any other state is switched to visible.
                    if (activity_login_edt_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        activity_login_edt_password.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        activity_login_edt_password.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_icons_visibility_off,
                            0
                        )
                    } else {
                        activity_login_edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        activity_login_edt_password.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_icons_visibility,
                            0
                        )
                    }
                    // Consuming the touch keeps the tap from also moving the cursor or focus.
                    return@setOnTouchListener true
                }
            }
            // Touches outside the icon fall through to normal EditText handling.
            false
        }

        // Starts the version check at once; its answer comes back in onForceUpdateSuccess or
        // onForceUpdateError.
        mILoginPresenter!!.getForceUpdate()
    }

    /**
     * The register button is given this listener but has no branch here, so tapping it does
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_login_btn_login -> {
                if (validateInputs()) {
                    Utils.showProgress(mContext)
                    // The folder is created before the login request is sent; failures there are
                    // swallowed and do not stop the login.
                    createDir()

                    val username = activity_login_edt_username.text.toString()
                    val password = activity_login_edt_password.text.toString()

                    // The progress shown above stays up until a later callback in the login chain
                    // calls Utils.stopProgress.
                    mILoginPresenter!!.loginApiCall(username, password)
                }
            }
            R.id.activity_login_btn_forgot_password -> forgotPasswordDialog()
        }
    }

    /**
     * Handles three kinds of result: the credential picker, the request code 100 flow, and
     * anything else, which is passed on to the fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked credential fills the username field.
        if (requestCode == CREDENTIAL_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            // Obtain the credential from the result
            val credentials =
                data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            LTU.LE(TAG, credentials!!.name.toString() + "")
            // Drops the first three characters of the credential id, so "abc12345" becomes
            // "12345". An id shorter than three characters would throw here.
            activity_login_edt_username.setText(credentials.id.substring(3))
        } else if (requestCode == CREDENTIAL_PICKER_REQUEST) {
            // A cancelled picker records not_available and puts focus on the username field.
            not_available = true
            LTU.LE(TAG, "none selected")
            activity_login_edt_username.requestFocus()

            // The 500 ms delay gives focus and layout time to settle before Utils.showKeyboard
            // runs.
            Handler().postDelayed({ Utils.showKeyboard(this@LoginActivity, activity_login_edt_username) }, 500)
        } else {
            // Fragments get every result that is not the credential picker's, whatever its code.
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
            // A successful code-100 result logs in with an empty username and the extra "status"
            // in the password slot. A missing extra makes result!! throw.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                val result = data!!.extras?.getString("status")

                Utils.showProgress(mContext)
                mILoginPresenter!!.loginApiCall("", result!!)
            }
        }


    }

    /**
     * Changes the locale on the app Resources in place; the toggle's click handler then calls
     * recreate() so the views reload their strings.
     */
    fun setLocale(lang: String) {
        myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        // Calls the override below by hand, which only forwards to super.
        onConfigurationChanged(conf)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Builds a new Dialog on every call and keeps it in dialog, so the listeners below always act
     * on the most recent one.
     */
    private fun forgotPasswordDialog() {
        dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutInflaterAndroid = this.layoutInflater
        @SuppressLint("InflateParams")
        val customView = layoutInflaterAndroid.inflate(R.layout.layout_dialog_forgot_password, null)
        dialog!!.setContentView(customView)
        // Tapping outside the dialog closes it without hiding the keyboard; only the two buttons
        // hide it.
        dialog!!.setCanceledOnTouchOutside(true)

        val window = dialog!!.window
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        wlp.x = 0
        wlp.y = 0

        val window1 = dialog!!.window
        window1!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()
        edtDialogForgotPassword = dialog!!.findViewById<View>(R.id.dialog_forgot_password_edt_email) as EditText
        btnDialogSend = dialog!!.findViewById<View>(R.id.dialog_forgot_password_btn_send) as TextView
        btnDialogCancel = dialog!!.findViewById<View>(R.id.dialog_forgot_password_btn_cancel) as TextView

        // Hides the soft keyboard using the dialog's edit field token after dismissal, so the
        // keyboard does not stay open over the login screen.
        btnDialogCancel!!.setOnClickListener {
            dialog!!.dismiss()

            inputMethodManager = this@LoginActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager!!.hideSoftInputFromWindow(edtDialogForgotPassword!!.windowToken, 0)
        }

        btnDialogSend!!.setOnClickListener {
            // Checks run in order: empty text shows EMPTY_FIELD, a bad address shows
            // INVALID_EMAIL, and only a valid address reaches the presenter.
            if (edtDialogForgotPassword!!.text.toString().length > 0) {
                if (VU.isInvalidEmail(edtDialogForgotPassword!!)) {
                    LTU.TOAST_L(mContext, ACU.MSG.INVALID_EMAIL)
                } else {
                    // The reply comes back through onForgotPasswordSuccess or
                    // onForgotPasswordError; no progress is shown while waiting.
                    mILoginPresenter!!.forgotPasswordApiCall(edtDialogForgotPassword!!.text.toString())
                    dialog!!.dismiss()

                    inputMethodManager =
                        this@LoginActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager!!.hideSoftInputFromWindow(edtDialogForgotPassword!!.windowToken, 0)
                }
            } else {
               LTU.TOAST_L(mContext, ACU.MSG.EMPTY_FIELD)
            }

        }
    }

    /**
     * Returns false at the first failing check: empty username, then username not a valid email,
     * then empty password. The failing field shakes and its hint turns red, and later fields are
     * not checked.
     */
    private fun validateInputs(): Boolean {
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake_error)
        if (VU.isEmpty(activity_login_edt_username)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.str_err_msg_empty_email))
            activity_login_edt_username!!.startAnimation(shake)
            activity_login_edt_username!!.setHintTextColor(resources.getColor(R.color.red))
            return false
        } else if (VU.isInvalidEmail(activity_login_edt_username)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_invalid_email))
            activity_login_edt_username!!.startAnimation(shake)
            activity_login_edt_username!!.setHintTextColor(resources.getColor(R.color.red))
            return false
        } else if (VU.isEmpty(activity_login_edt_password)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.str_err_msg_empty_password))
            activity_login_edt_password!!.startAnimation(shake)
            activity_login_edt_password!!.setHintTextColor(resources.getColor(R.color.red))
            return false
        }
        return true
    }

    /**
     * Keeps the progress running on success, because getSchemeDetails carries the chain on and its
     * callbacks stop the progress.
     */
    override fun onLoginSuccess(code: Int, loginModel: LoginModel) {
        try {
            val result = loginModel.result
            if (result?.status == "success") {
                // Nullable values turned into strings with toString() are stored as the text
                // "null" when absent; for example, a missing mobile is saved as "null". Token,
                // name, address and IS_MISSING are passed through without conversion.
                MySP.setSPString(this.mContext, ACU.USER_ID, loginModel.result?.data?.id.toString())
                MySP.setSPString(this.mContext, ACU.USER_TOKEN, loginModel.result?.data?.accessToken)
                MySP.setSPString(this.mContext, ACU.USER_NAME, loginModel.result?.data?.name)
                MySP.setSPString(this.mContext, ACU.ADDRESS, loginModel.result?.data?.address)
                MySP.setSPString(this.mContext, ACU.MOBILE_NO, loginModel.result?.data?.mobile.toString())
                MySP.setSPString(this.mContext, ACU.USER_EMAIL, loginModel.result?.data?.email.toString())
                MySP.setSPString(this.mContext, ACU.USER_PROFILE, loginModel.result?.data?.profilePic.toString())
                MySP.setSPString(this.mContext, ACU.DIST_ID, loginModel.result?.data?.districtId.toString())
                MySP.setSPString(this.mContext, ACU.TALUKA, loginModel.result?.data?.talukaId.toString())
                MySP.setSPString(this.mContext, ACU.DIST_NAME, loginModel.result?.data?.districtName.toString())
                MySP.setSPString(this.mContext, ACU.OFFICE_ID, loginModel.result?.data?.officeId.toString())
                MySP.setSPString(this.mContext, ACU.FIELD_OFFICE_ID, loginModel.result?.data?.fieldOfficeId.toString())
                MySP.setSPString(this.mContext, ACU.IS_MISSING, loginModel.result?.data?.isMissing)

                // The scheme list is requested for the id just stored, so the local tables are
                // rebuilt for this user.
                mILoginPresenter!!.getSchemeDetails(loginModel.result?.data?.id.toString())
            } else {
                // Any status other than "success", including a null result, ends the chain here
                // with the server message.
                LTU.TOAST_L(mContext, result?.msg)
                Utils.stopProgress(mContext)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the server message and clears the progress that onClick started.
     */
    override fun onLoginError(code: Int, loginErrorModel: LoginErrorModel) {
        try {
            LTU.TOAST_L(mContext, loginErrorModel.result?.msg)

            Utils.stopProgress(mContext)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the confirmation only when the status is "success"; any other status shows the
     * returned message.
     */
    override fun onForgotPasswordSuccess(code: Int, forgotPasswordModel: ForgotPasswordModel) {
        try {
            val result = forgotPasswordModel.result
            if (result?.status == "success") {
                // The OK button's empty handler still closes the dialog, since AlertDialog buttons
                // dismiss on click.
                builder = AlertDialog.Builder(this)
                builder!!.setTitle(resources.getString(R.string.dialog_title))
                builder!!.setMessage(resources.getString(R.string.dialog_msg))
                builder!!.setPositiveButton(resources.getString(R.string.str_ok)) { dialogInterface, i ->

                }
                builder!!.show()
            } else {
                LTU.TOAST_L(mContext, result?.msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onForgotPasswordError(code: Int, errorData: String) {
        LTU.TOAST_L(mContext, errorData)
    }

    /**
     * Ends every path by opening MainDashboard, whether or not the status is "success". An
     * exception thrown outside the inner try lands in the outer catch before the progress is
     * stopped and before navigation.
     */
    override fun onSchemeListSuccess(code: Int, mSurveyListModel: SchemeListModel) {
        try {
            val result = mSurveyListModel.result
            if (result?.status == "success") {
                // Empties all thirteen tables before saving, so rows from an earlier login or
                // another user do not mix with the new list.
                SugarRecord.deleteAll(Datum::class.java)
                SugarRecord.deleteAll(SiteDatum::class.java)
                SugarRecord.deleteAll(ParamDatum::class.java)
                SugarRecord.deleteAll(SurveyParam::class.java)
                SugarRecord.deleteAll(OptionKey::class.java)
                SugarRecord.deleteAll(SchemeParams::class.java)
                SugarRecord.deleteAll(SubmittedSurveyData::class.java)
                SugarRecord.deleteAll(ParamDatum_::class.java)
                SugarRecord.deleteAll(SurveyDatum::class.java)
                SugarRecord.deleteAll(District::class.java)
                SugarRecord.deleteAll(Village::class.java)
                SugarRecord.deleteAll(Taluka::class.java)
                SugarRecord.deleteAll(Pada::class.java)

                // Each scheme is saved first, then its sites, survey params with their options,
                // and work locations, all linked to it through schemeId or schemeCateId.
                for (scheme in mSurveyListModel.result!!.data!!) {
                    scheme.save()
                    // The scheme's sites go to site_info, stamped with its scheme id as the work locations are.
                    for (site in scheme.siteData.orEmpty()) { site.schemeId = scheme.schemeId; site.save() }

                    // Kept in its own try so that a null surveyParam, paramData or optionKey list
                    // skips only the remaining params of this scheme, and its work locations are
                    // still saved.
                    try {
                        // Survey params take the scheme id as schemeCateId. Their nested paramData
                        // and optionKey rows are saved as they are, without an id stamped here.
                        for (surveyParam in scheme!!.surveyParam!!) {
                            surveyParam.schemeCateId = scheme.schemeId
                            surveyParam.save()
                            for (paramDatum in surveyParam!!.paramData!!) {
                                paramDatum.save()
                                for (optionKey in paramDatum!!.optionKey!!) {
                                    optionKey.save()
                                }
                            }
                        }

                        SugarRecord.findWithQuery(
                            OptionKey::class.java,
                            "SELECT * FROM option_key"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Each work-location row is stamped with its scheme's id so rows can later be
                    // picked out per scheme. A null workLocation or list throws to the outer catch
                    // and stops the loop.
                    for (district in scheme.workLocation!!.district!!) {
                        district.schemeId = scheme.schemeId
                        district.save()
                    }

                    for (taluka in scheme.workLocation!!.taluka!!) {
                        taluka.schemeId = scheme.schemeId
                        taluka.save()
                    }

                    for (village in scheme.workLocation!!.village!!) {
                        village.schemeId = scheme.schemeId
                        village.save()
                    }

                    for (pada in scheme.workLocation!!.pada!!) {
                        pada.schemeId = scheme.schemeId
                        pada.save()
                    }

                }
                // The session date and login flag are written just before navigation.
                Utils.stopProgress(mContext)
                MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)

                // Clearing the task makes the dashboard the new root, so Back cannot return to
                // this screen; finish() also closes this activity.
                val i = Intent(mContext, MainDashboard::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            } else {
                // A failed scheme list still logs the user in, but the old tables are kept because
                // the deletes above are skipped.
                Utils.stopProgress(mContext)
                MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)
                val i = Intent(mContext, MainDashboard::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A scheme-list error still completes the login and opens the dashboard with whatever data is
     * stored locally.
     */
    override fun onSchemeListError(code: Int, mErrorModel: ErrorModel) {
        try {
            Utils.stopProgress(mContext)

            MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
            MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)

            val i = Intent(mContext, MainDashboard::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Replaces the district, taluka and village tables from a separate list, and clears WorkDatum.
     * It saves no pada rows and stamps no schemeId. It navigates the same way as the scheme
     * callbacks.
     */
    override fun onDistrictVillageListSuccess(
        code: Int,
        mDistrictVillageListModel: DistrictVillageListModel
    ) {
        try {
            val result = mDistrictVillageListModel.result
            if (result?.status == "success") {
                SugarRecord.deleteAll(District::class.java)
                SugarRecord.deleteAll(Village::class.java)
                SugarRecord.deleteAll(Taluka::class.java)
                SugarRecord.deleteAll(WorkDatum::class.java)

                // Any null level in result.data throws before navigation, and the outer catch
                // leaves the user on this screen.
                for (district in mDistrictVillageListModel.result!!.data!!.district!!) {
                    district.save()
                }
                for (taluka in mDistrictVillageListModel.result!!.data!!.taluka!!) {
                    taluka.save()
                }
                for (village in mDistrictVillageListModel.result!!.data!!.village!!) {
                    village.save()
                }
                MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)

                val i = Intent(mContext, MainDashboard::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()

                // Runs after finish() has been called; the activity object is still usable at this
                // point.
                Utils.stopProgress(mContext)
            } else {
                Utils.stopProgress(mContext)
                MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)
                val i = Intent(mContext, MainDashboard::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Like the scheme-list error path, this opens the dashboard and sets the login flag even
     * though the request failed.
     */
    override fun onDistrictVillageListError(code: Int, mErrorModel: ErrorModel) {
        try {
            Utils.stopProgress(mContext)
            MySP.setSPString(mContext, ACU.LOGIN_SESSION, DTU.getCurrentDate())
            MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, true)

            val i = Intent(mContext, MainDashboard::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Requests the phone, location, camera and storage permissions.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private fun requestPermissions() {
        // Whether to show the rationale is decided only by WRITE_EXTERNAL_STORAGE, though six
        // permissions are requested in both branches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG, resources.getString(R.string.permission_rationale))
            // The indefinite snackbar stays until the user taps OK, and only then is the request
            // made.
            showSnackbar(R.string.permission_rationale, android.R.string.ok, View.OnClickListener {
                // Request the permission
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    REQUEST_PERMISSIONS_REQUEST_CODE
                )
            })

        } else {
            // Request the permission.
            Log.i(TAG, resources.getString(R.string.permission_request))
            // Requests all six permissions together with code 34.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), REQUEST_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * Shows a [Snackbar].
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private fun showSnackbar(
        mainTextStringId: Int, actionStringId: Int,
        listener: View.OnClickListener
    ) {
        // Anchored to android.R.id.content so it can be shown from onCreate before any specific
        // view is chosen.
        Snackbar.make(
            findViewById(android.R.id.content),
            getString(mainTextStringId),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(getString(actionStringId), listener).show()
    }

    /**
     * Fetches the Firebase instance token asynchronously and stores it under ACU.FCM_REG_ID.
     */
    private fun FCMRegistration() {
        val instanceId = FirebaseInstanceId.getInstance()

        // The listeners run after this method has returned, not during the call.
        instanceId.instanceId
            .addOnSuccessListener { instanceIdResult ->
                val newToken = instanceIdResult.token
                LTU.LE(TAG, "token::::new:$newToken")
                MySP.setSPString(mContext!!, ACU.FCM_REG_ID, newToken)
            }
            .addOnFailureListener { e -> LTU.LE(TAG, "token::::onFailure:$e") }

        // This runs before the listener above, so it can log the token stored on an earlier launch
        // or the default "not available".
        LTU.LE(
            TAG,
            "tokenss:" + MySP.getSPString(
                applicationContext,
                ACU.FCM_REG_ID,
                "not available"
            )
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Makes sure the image folder exists under the external storage root; an existing folder is
     * left as it is.
     */
    private fun createDir() {
        try {
            val root = android.os.Environment.getExternalStorageDirectory().toString()
            // mkdirs also creates the parent RMS_Survey folder when needed; its boolean result is
            // not checked.
            val myDir = File("$root/RMS_Survey/Benf_images/")
            if (!myDir.exists()) {
                myDir.mkdirs()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Code 34 is passed with both permission requests in requestPermissions.
     */
    companion object {
        /**
         * Request code for the permission request.
         */
        private var REQUEST_PERMISSIONS_REQUEST_CODE = 34
    }

    /**
     * Only a "success" status is acted on. A null result throws, because this part sits outside
     * the try.
     */
    override fun onForceUpdateSuccess(code: Int, mForceUpdateModel: ForceUpdateModel) {
        if (mForceUpdateModel.result!!.status == "success") {
            // For data "25-2-0", the parts become version 25, force flag 2 and update type 0.
            // Fewer than three parts or a non-number throws into the catch, and parts after the
            // third are ignored.
            try {
                // data has the form "newVersion-forceFlag-updateType"
                val (newVersion, force_flag, updateType) = mForceUpdateModel.result!!.data!!.split(
                    "-"
                )

                VersionUpdateConfirmation(
                    newVersion.toInt(),
                    force_flag.toInt(),
                    updateType.toInt(),
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A failed version check is ignored and login goes on as normal.
     */
    override fun onForceUpdateError(code: Int, mErrorModel: ErrorModel) {

    }


    /**
     * Picks one of three outcomes from the parsed values and the installed versionCode.
     */
    private fun VersionUpdateConfirmation(
        version_code: Int,
        force_flag: Int,
        updateType: Int,
        flag: Int
    ) {
        var msg: String
        var negativeButtonText: String

        val pInfo: PackageInfo
        var app_ver = 0
        try {
            // versionCode is the installed app's integer build number, which is compared with
            // version_code from the server.
            pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            app_ver = pInfo.versionCode
            // Update type 1 shows a dialog that cannot be cancelled and closes the app, whatever
            // the version numbers are.
            if (updateType == 1) {

                msg = mContext!!.resources.getString(
                    R.string.version_force_close_confirm
                )

                val title = mContext!!.resources.getString(
                    R.string.title_close_maintainance
                )
                val alertDialog = AlertDialog.Builder(
                    mContext
                )
                alertDialog.setMessage(msg)
                alertDialog.setTitle(title)
                alertDialog.setCancelable(false)

                // Dismissing and finishing leaves the user no way past this dialog.
                alertDialog.setPositiveButton("CLOSE"
                ) { dialog, arg1 ->
                    dialog.dismiss()
                    finish()
                }
                alertDialog.create().show()
            } else if (force_flag == 0 || version_code <= app_ver) {

            } else {

                //version_code > app_ver check for force
                //flg=2 then close
                if (force_flag == 2) {
                    // With installed 20 and data "25-2-0", the dialog offers UPDATE or CLOSE, and
                    // CLOSE finishes the activity.
                    negativeButtonText = "CLOSE"
                    msg = mContext!!.resources.getString(
                        R.string.version_force_update_confirm
                    )
                } else {
                    // With installed 20 and data "25-1-0", LATER only dismisses. With data
                    // "20-2-0" or any force flag of 0, the earlier branch shows nothing.
                    negativeButtonText = "LATER"
                    msg = mContext!!.resources.getString(
                        R.string.version_update_confirm
                    )
                }

                val title = mContext!!.resources.getString(
                    R.string.title_new_update
                )

                val alertDialog = AlertDialog.Builder(
                    mContext
                )
                alertDialog.setMessage(msg)
                alertDialog.setTitle(title)
                alertDialog.setCancelable(false)
                // UPDATE opens the store listing with an ACTION_VIEW intent and finishes this
                // activity on every path.
                alertDialog.setPositiveButton("UPDATE"
                ) { dialog, arg1 ->
                    val storeIntent: Intent
                    storeIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.garlaren.joint_analysis"))
                    startActivity(storeIntent)

                        dialog?.dismiss()
                    finish()

                }

                // The negative button reuses force_flag from the enclosing call: 2 finishes the
                // activity, and any other value only dismisses.
                alertDialog.setNegativeButton(negativeButtonText
                ) { dialog, arg1 ->
                    if (force_flag == 2) {
                        dialog.dismiss()
                        finish()

                    } else {
                        dialog.dismiss()
                    }
                }

                alertDialog.create().show()


            }

        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }


    }
}
