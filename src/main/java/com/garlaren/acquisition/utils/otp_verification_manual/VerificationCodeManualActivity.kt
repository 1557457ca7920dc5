/*
 * Collects a six-digit code, either from six single-character boxes or from an SMS relayed by
 * MySMSBroadcastReceiver, and hands it to an OtpVerificationPresenterImpl. The presenter reports
 * back through the IOtpVerificationView callbacks below. A successful verification chains a
 * scheme-list request for the stored user id. Every scheme-list and district-village callback ends
 * in openDashboard, which records the login and replaces the task with MainDashboard. The SMS
 * listener is bound in onCreate and unbound in onDestroy.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.garlaren.acquisition.R
import com.garlaren.acquisition.interfaces.otp_verification.IOtpVerificationPresenter
import com.garlaren.acquisition.interfaces.otp_verification.IOtpVerificationView
import com.garlaren.acquisition.interfaces.otp_verification.OtpVerificationPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.resend_otp.ResendOtpModel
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
import com.garlaren.acquisition.model.verify_otp.VerifyOtpModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.orm.SugarRecord

/**
 * Server OTP screen: the six digits (typed, or read from the SMS) go to verify_cust_otp; on success
 * the schemes are fetched and saved as at login, and the dashboard opens. Extra "is_reg" = "1"
 * marks a registration OTP.
 */
class VerificationCodeManualActivity : AppCompatActivity(), IOtpVerificationView, Common.OTPListener {

    internal var TAG = "VerificationCodeManualActivity"
    internal var mIOtpVerificationPresenter: IOtpVerificationPresenter? = null
    /**
     * Box ids in reading order. Box i holds character i of the code, and the array size, 6, is the
     * code length checked on Continue and on SMS.
     */
    private val digits = intArrayOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4, R.id.etDigit5, R.id.etDigit6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code_manual)
        mIOtpVerificationPresenter = OtpVerificationPresenterImpl(this)
        MySMSBroadcastReceiver.bindListener(this)
        // Play services sends SMS_RETRIEVED (to MySMSBroadcastReceiver) only while a retriever is started.
        SmsRetriever.getClient(this).startSmsRetriever()
        findViewById<View>(R.id.tvToolbarBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btnResendCode).setOnClickListener { mIOtpVerificationPresenter!!.resendOtp("") }
        findViewById<View>(R.id.btnContinue).setOnClickListener {
            // The trimmed boxes are joined in order. Boxes "1","2","","4","5","6" give "12456",
            // length 5, so the empty-field message is shown instead of a request.
            val otp = digits.joinToString("") { findViewById<EditText>(it).text.toString().trim() }
            if (otp.length != digits.size) {
                LTU.TOAST_L(this, ACU.MSG.EMPTY_FIELD)
            } else {
                Utils.hideKeyBoardFromView(this)
                // The "is_reg" extra is passed as it is, so a launch without it sends null.
                mIOtpVerificationPresenter!!.verifyOtp(intent.getStringExtra("is_reg"), otp)
            }
        }
    }

    override fun onDestroy() {
        // Releases the listener bound in onCreate before the activity is torn down.
        MySMSBroadcastReceiver.unbindListener()
        super.onDestroy()
    }

    override fun onOTPReceived(otp: String?) {
        // Codes of any other length are ignored. "482913" puts "4" in etDigit1, "8" in etDigit2,
        // and so on through etDigit6, leaving the user to press Continue.
        if (otp == null || otp.length != digits.size) return
        for (i in digits.indices) findViewById<EditText>(digits[i]).setText(otp[i].toString())
    }

    internal fun outDialog() {
        // No dialog is raised once the activity is finishing. Cancel closes the screen, and OK
        // asks the presenter for a new code.
        if (isFinishing) return
        AlertDialog.Builder(this).setCancelable(false).setMessage("OTP expired. Send a new OTP?")
            .setPositiveButton(R.string.str_ok) { _, _ -> mIOtpVerificationPresenter!!.resendOtp("") }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }.show()
    }

    override fun onVerifyOtpSuccess(tagId: Int, model: VerifyOtpModel) {
        // Progress is stopped here only on a non-success status. On success it stays until
        // openDashboard, which both scheme-list callbacks reach.
        if (model.result?.status == "success") {
            // The user id comes from shared preferences; a missing entry defaults to "".
            mIOtpVerificationPresenter!!.getSchemeDetails(ACU.MySP.getSPString(this, ACU.USER_ID, ""))
        } else {
            Utils.stopProgress(this)
            LTU.TOAST_L(this, model.result?.msg)
        }
    }

    override fun onVerifyOtpError(tagId: Int, error: ErrorModel?) {
        LTU.TOAST_L(this, error?.result?.msg)
    }

    override fun onResendOtpSuccess(tagId: Int, model: ResendOtpModel) {
        LTU.TOAST_L(this, model.result?.msg)
    }

    override fun onResendOtpError(tagId: Int, error: ErrorModel?) {
        Utils.stopProgress(this)
        LTU.TOAST_L(this, error?.result?.msg)
    }

    /**
     * Replaces the local scheme tables as LoginActivity does, then opens the dashboard.
     */
    override fun onSchemeListSuccess(tagId: Int, model: SchemeListModel) {
        try {
            if (model.result?.status == "success") {
                // All thirteen local tables, including SubmittedSurveyData, are emptied before
                // saving, so they hold only this response afterwards. A non-success status leaves
                // them untouched.
                for (c in listOf(Datum::class.java, SiteDatum::class.java, ParamDatum::class.java, SurveyParam::class.java,
                        OptionKey::class.java, SchemeParams::class.java, SubmittedSurveyData::class.java, ParamDatum_::class.java,
                        SurveyDatum::class.java, District::class.java, Village::class.java, Taluka::class.java, Pada::class.java))
                    SugarRecord.deleteAll(c)
                // Child rows get the parent's schemeId before save(): sites in schemeId, survey
                // params in schemeCateId. Param data and option rows are saved as they arrived.
                for (scheme in model.result!!.data!!) {
                    scheme.save()
                    for (site in scheme.siteData.orEmpty()) { site.schemeId = scheme.schemeId; site.save() }
                    for (param in scheme.surveyParam.orEmpty()) {
                        param.schemeCateId = scheme.schemeId
                        param.save()
                        for (data in param.paramData.orEmpty()) {
                            data.save()
                            for (option in data.optionKey.orEmpty()) option.save()
                        }
                    }
                    // A scheme without a workLocation skips only its district, taluka, village and
                    // pada rows; the next scheme is still saved.
                    val location = scheme.workLocation ?: continue
                    for (row in location.district.orEmpty()) { row.schemeId = scheme.schemeId; row.save() }
                    for (row in location.taluka.orEmpty()) { row.schemeId = scheme.schemeId; row.save() }
                    for (row in location.village.orEmpty()) { row.schemeId = scheme.schemeId; row.save() }
                    for (row in location.pada.orEmpty()) { row.schemeId = scheme.schemeId; row.save() }
                }
            }
        } catch (e: Exception) {
            // Any exception, including from the !! on result and data, is only printed. Rows saved
            // so far stay, and the dashboard still opens.
            e.printStackTrace()
        }
        openDashboard()
    }

    override fun onSchemeListError(tagId: Int, error: ErrorModel) {
        // A failed scheme request still opens the dashboard, with the local tables as they were.
        openDashboard()
    }

    /**
     * Both district-village callbacks end the same way, whatever the model holds.
     */
    override fun onDistrictVillageListSuccess(tagId: Int, model: DistrictVillageListModel) {
        openDashboard()
    }

    override fun onDistrictVillageListError(tagId: Int, error: ErrorModel) {
        openDashboard()
    }

    private fun openDashboard() {
        Utils.stopProgress(this)
        // The session is stamped with today's date as yyyy-MM-dd from DTU.getCurrentDate, and the
        // login flag is set before MainDashboard starts.
        ACU.MySP.setSPString(this, ACU.LOGIN_SESSION, DTU.getCurrentDate())
        ACU.MySP.setSPBoolean(this, ACU.LOGIN_FLAG, true)
        val i = Intent(this, MainDashboard::class.java)
        // NEW_TASK with CLEAR_TASK clears the existing task, so Back from the dashboard cannot
        // return to this OTP screen or the screens before it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
    }
}
