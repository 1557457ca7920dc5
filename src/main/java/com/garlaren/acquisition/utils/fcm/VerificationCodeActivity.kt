/*
 * Runs a phone-number OTP screen. It starts Firebase phone verification for the number passed in
 * the intent, collects a six-digit code across six single-character fields, and signs in with the
 * resulting credential. onCreate builds the Firebase callbacks before starting verification, and
 * onCodeSent stores the verification id and resend token that the Continue and Resend buttons
 * later need. Text watchers and key listeners move focus between the digit fields and keep
 * Continue's clickable state tied to validate(), while a 30-second counter gates Resend. A
 * successful sign-in records session values and replaces the task with MainDashboard, and backing
 * out signs out of FirebaseAuth.
 */
package com.garlaren.acquisition.utils.fcm

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard

import java.util.concurrent.TimeUnit

class VerificationCodeActivity : AppCompatActivity() {
    private lateinit var mAuth: FirebaseAuth
    /**
     * Both values come from intent extras and stay null when an extra is absent. They are joined
     * into the number for the first verification and again for resend, so they must not change
     * between those calls.
     */
    private var strPhoneCode: String? = null
    private var strPhoneNumber: String? = null
    internal var TAG = "VerificationCodeActivity"
    private lateinit var mCallbacks: OnVerificationStateChangedCallbacks
    /**
     * Set only in onCodeSent, so it stays null until then. Continue shows a toast instead of
     * building a credential, which also happens when Firebase verifies the number automatically
     * without ever sending a code.
     */
    private var mVerificationId: String? = null

    /**
     * Also set only in onCodeSent and overwritten on each later send. Resend needs it, and without
     * it the screen shows a toast and backs out.
     */
    private var mResendToken: ForceResendingToken? = null
    /**
     * Holds the one active resend countdown, so startCounter can cancel it before starting
     * another.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * A fixed reference to this activity, used as the Context inside click listeners and the
     * delayed navigation runnable.
     */
    val mActivity : VerificationCodeActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code)

        // setUpUI must run right after setContentView because every listener it installs looks up
        // views from this layout. It also leaves Continue unclickable before any digit is typed.
        setUpUI()

        // The toolbar title is set only when extras exist; otherwise it keeps the value the layout
        // gives it.
        if (intent != null && intent.extras != null) {
            if (intent.hasExtra("phone_code")) {

                strPhoneCode = intent.extras!!.getString("phone_code")
            }

            if (intent.hasExtra("phone_number")) {

                strPhoneNumber = intent.extras!!.getString("phone_number")
            }

            val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
            // The title puts a space between code and number, unlike the verification string built
            // at the end of onCreate. For example, code "44" and number "7700900123" show as "44
            // 7700900123" after the prefix.
            tvToolbarTitle.text =
                "Otp Verification-" + Utils.getPLUS() + strPhoneCode + " " + strPhoneNumber


        }

        // The default FirebaseApp has to exist before FirebaseAuth.getInstance is called on the
        // next line.
        FirebaseApp.initializeApp(this)

        mAuth = FirebaseAuth.getInstance()



        // mCallbacks is lateinit and is passed to every verifyPhoneNumber call. It must therefore
        // be assigned before startPhoneNumberVerification runs at the end of onCreate, or reading
        // it throws UninitializedPropertyAccessException.
        mCallbacks = object : OnVerificationStateChangedCallbacks() {

            // Firebase calls this when it verifies the number without the user typing the code,
            // for example by retrieving the SMS itself. The credential goes straight to sign-in
            // and the digit fields are bypassed.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                LTU.LE(TAG, "onVerificationCompleted: $credential")

                this@VerificationCodeActivity.signInWithPhoneAuthCredential(credential)

                val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
                pbVerify.visibility = View.GONE
            }

            // Failure only hides the progress bar. mVerificationId and mResendToken keep whatever
            // they held, so if no code was ever sent, Continue reports the missing id and Resend
            // backs out.
            override fun onVerificationFailed(e: FirebaseException) {
                LTU.LE(TAG, "onVerificationFailed$e")

                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request.

                } else if (e is FirebaseTooManyRequestsException) {
                    // SMS quota has been exceeded.

                }

                val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
                pbVerify.visibility = View.GONE
            }

            // The id and token stored here are the only sources for building a credential from
            // typed digits and for forcing a resend. Each later send replaces both.
            override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
                LTU.LE(TAG, "onCodeSent: $verificationId")
                LTU.LE(TAG, "token: $token")


                val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
                pbVerify.visibility = View.GONE

                mVerificationId = verificationId
                mResendToken = token
            }
        }

        startPhoneNumberVerification(Utils.getPLUS() + strPhoneCode + strPhoneNumber)

    }

    /**
     * Handles both an automatically verified credential and one built from typed digits. The
     * listener is registered with the activity, so the Tasks API removes it when the activity
     * stops. Both outcomes hide the progress bar that verifyPhoneNumberWithCode shows.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {

                    LTU.LE(TAG, "signInWithCredential:success")

                    val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
                    pbVerify.visibility = View.GONE

                    // Both result and user are forced non-null, so a successful task without a
                    // user would throw here.
                    val user = task.result!!.user
                    LTU.TOAST_L(this@VerificationCodeActivity, user!!.phoneNumber + " verified successfully")

                    // The session writes and navigation are deferred by 500 ms. Handler() with no
                    // argument binds to the current thread's looper, which is the main thread
                    // because activity-scoped Task listeners run there.
                    Handler().postDelayed({
                        ACU.MySP.setSPString(mActivity, ACU.LOGIN_SESSION, DTU.getCurrentDate())
                        ACU.MySP.setSPBoolean(mActivity, ACU.LOGIN_FLAG, true)
                        val intent = Intent(mActivity, MainDashboard::class.java)
                        // Clear-task plus new-task makes MainDashboard the only activity in its
                        // task, so Back from the dashboard does not return to this screen or any
                        // earlier one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        // finish comes after startActivity, so this screen closes only once the
                        // dashboard launch is requested. The toast below still uses this activity
                        // as its context.
                        finish()

                        LTU.TOAST_L(this@VerificationCodeActivity, " Verification success")

                    }, 500)

                } else {

                    val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
                    pbVerify.visibility = View.GONE

                    // The exception is forced non-null, since a failed task is expected to carry
                    // one.
                    LTU.LE(TAG, "signInWithCredential:failure " + task.exception!!)

                    LTU.TOAST_L(this@VerificationCodeActivity, " Verification failed")

                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                    }

                }
            }
    }

    private fun setUpUI() {
        val llContinue = findViewById<LinearLayout>(R.id.llContinue)
        // The container tap forwards to the button only while it is clickable. This lets the whole
        // row follow the enabled state set by setButtonContinueClickableOrNot.
        llContinue.setOnClickListener(View.OnClickListener {
            val btnContinue = findViewById<AppCompatButton>(R.id.btnContinue)
            if (btnContinue.isClickable)
                btnContinue.performClick()
        })

        val btnContinue = findViewById<AppCompatButton>(R.id.btnContinue)
        btnContinue.setOnClickListener(View.OnClickListener {
            Utils.hideKeyBoardFromView(mActivity)

            // validate is rechecked at click time, and the credential is built only when
            // mVerificationId is non-empty.
            if (validate()) {
                if (!TextUtils.isEmpty(mVerificationId)) {
                    // The code is the six fields' texts in order, each trimmed of leading and
                    // trailing characters at or below space. For example, fields holding "1", "2",
                    // "3", "4", "5", "6" give "123456".
                    verifyPhoneNumberWithCode(
                        mVerificationId,
                        """${findViewById<AppCompatEditText>(R.id.etDigit1).text!!.toString().trim { it <= ' ' }}${
                            findViewById<AppCompatEditText>(
                                R.id.etDigit2
                            ).text!!.toString()
                                .trim { it <= ' ' }
                        }${
                            findViewById<AppCompatEditText>(
                                R.id.etDigit3
                            ).text!!.toString()
                                .trim { it <= ' ' }
                        }${
                            findViewById<AppCompatEditText>(
                                R.id.etDigit4
                            ).text!!.toString()
                                .trim { it <= ' ' }
                        }${
                            findViewById<AppCompatEditText>(
                                R.id.etDigit5
                            ).text!!.toString()
                                .trim { it <= ' ' }
                        }${
                            findViewById<AppCompatEditText>(
                                R.id.etDigit6
                            ).text!!.toString().trim { it <= ' ' }
                        }"""
                    )
                } else {
                    LTU.TOAST_L(this@VerificationCodeActivity, "Verification id not received")
                }
            }
        })

        // Resend works only once a token exists. Without one, the toast is followed by
        // onBackPressed, which signs out and closes this screen.
        val btnResendCode = findViewById<AppCompatButton>(R.id.btnResendCode)
        btnResendCode.setOnClickListener(View.OnClickListener {
            Utils.hideKeyBoardFromView(mActivity)

            if (mResendToken != null)
                resendVerificationCode(
                    Utils.getPLUS() + strPhoneCode + strPhoneNumber,
                    mResendToken
                )
            else {
                LTU.TOAST_L(this@VerificationCodeActivity, "Resend token null")

                onBackPressed()
            }
        })

        // setOnClickListener above marks the button clickable. This call must stay after it so the
        // button goes back to unclickable until all six fields are filled.
        setButtonContinueClickableOrNot()

        val tvToolbarBack = findViewById<ImageView>(R.id.tvToolbarBack)
        tvToolbarBack.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Each digit field's watcher re-evaluates Continue and then moves focus. A field holding
        // exactly one character sends focus forward; any other length sends it back to the
        // previous field. etDigit1 has no earlier field, so it only moves forward.
        val etDigit1 = findViewById<AppCompatEditText>(R.id.etDigit1)
        etDigit1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                // Only a length of exactly 1 moves focus. If "12" ends up in the first field, the
                // length is 2 and focus stays where it is.
                if (text.length == 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit2).requestFocus()
                }
            }


            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        val etDigit2 = findViewById<AppCompatEditText>(R.id.etDigit2)
        etDigit2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                // Both clearing the field (length 0) and overfilling it (length 2 or more) send
                // focus back to etDigit1.
                if (text.length == 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit3).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.etDigit1).requestFocus()
                }
            }


            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        val etDigit3 = findViewById<AppCompatEditText>(R.id.etDigit3)
        etDigit3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                if (text.length == 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit4).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.etDigit2).requestFocus()
                }
            }


            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        val etDigit4 = findViewById<AppCompatEditText>(R.id.etDigit4)
        etDigit4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                if (text.length == 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit5).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.etDigit3).requestFocus()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        val etDigit5 = findViewById<AppCompatEditText>(R.id.etDigit5)
        etDigit5.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                if (text.length == 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit6).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.etDigit4).requestFocus()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        val etDigit6 = findViewById<AppCompatEditText>(R.id.etDigit6)
        etDigit6.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable) {
                setButtonContinueClickableOrNot()

                val text = edt.toString()
                // The last field has no next field, so only a length other than 1 moves focus,
                // back to etDigit5.
                if (text.length != 1) {
                    findViewById<AppCompatEditText>(R.id.etDigit5).requestFocus()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // The key listeners work alongside the watchers. Every branch returns false, so the key
        // still reaches the field and edits it normally. The event action is not checked, so each
        // branch runs on both key down and key up. For etDigit1, Delete passes straight through
        // because there is no earlier field.
        etDigit1.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> return@OnKeyListener false

                else -> {
                    // The listener runs before the field handles the key, so on key down this
                    // reads the text as it was before the key. A field that already holds one
                    // character sends focus forward.
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit1).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 1){
                        findViewById<AppCompatEditText>(R.id.etDigit2).requestFocus()
                    }
                    return@OnKeyListener false
                }
            }

        })

        etDigit2.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> {

                    // Delete on an already empty field changes no text, so its watcher never
                    // fires. This branch is what moves focus back to etDigit1 in that case.
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit2).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 0){
                        findViewById<AppCompatEditText>(R.id.etDigit1).requestFocus()
                    }
                  return@OnKeyListener false
                }

                else -> {
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit2).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 1){
                        findViewById<AppCompatEditText>(R.id.etDigit3).requestFocus()
                    }
                    return@OnKeyListener false
                }
            }

        })

        etDigit3.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> {

                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit3).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 0){
                        findViewById<AppCompatEditText>(R.id.etDigit2).requestFocus()
                    }

                    return@OnKeyListener false
                }

                else -> {
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit3).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 1){
                        findViewById<AppCompatEditText>(R.id.etDigit4).requestFocus()
                    }
                    return@OnKeyListener false
                }
            }

        })

        etDigit4.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> {
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit4).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 0){
                        findViewById<AppCompatEditText>(R.id.etDigit3).requestFocus()
                    }

                    return@OnKeyListener false
                }

                else -> {
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit4).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 1){
                        findViewById<AppCompatEditText>(R.id.etDigit5).requestFocus()
                    }
                    return@OnKeyListener false
                }
            }

        })

        etDigit5.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> {

                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit5).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 0){
                        findViewById<AppCompatEditText>(R.id.etDigit4).requestFocus()
                    }

                    return@OnKeyListener false
                }

                else -> {
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit5).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 1){
                        findViewById<AppCompatEditText>(R.id.etDigit6).requestFocus()
                    }
                    return@OnKeyListener false
                }
            }

        })

        etDigit6.setOnKeyListener(OnKeyListener { v, keyCode, event ->


            when (keyCode) {
                KeyEvent.KEYCODE_DEL-> {

                    // As with the other fields, Delete on an empty last field is handled here,
                    // since its watcher sees no change.
                    val strEnteredVal = findViewById<AppCompatEditText>(R.id.etDigit6).text!!.toString().trim { it <= ' ' }
                    if(strEnteredVal.length == 0){
                        findViewById<AppCompatEditText>(R.id.etDigit5).requestFocus()
                    }

                    return@OnKeyListener false
                }

                else -> {

                    // Other keys on the last field pass through with no focus change.
                    return@OnKeyListener false
                }
            }

        })
    }

    /**
     * Checks fields 1 to 6 in order and returns false at the first one that is empty after
     * trimming. A field holding only spaces counts as empty, and only six non-empty fields give
     * true.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit1).text!!.toString().trim { it <= ' ' })) {
            return false
        } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit2).text!!.toString().trim { it <= ' ' })) {
            return false
        } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit3).text!!.toString().trim { it <= ' ' })) {
            return false
        } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit4).text!!.toString().trim { it <= ' ' })) {
            return false
        } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit5).text!!.toString().trim { it <= ' ' })) {
            return false
        } else if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etDigit6).text!!.toString().trim { it <= ' ' })) {
            return false
        }
        return true
    }

    /**
     * Sets both the container's alpha (0.5 while incomplete, 1 when complete) and the button's
     * clickable flag. The llContinue listener reads that flag before forwarding taps, and every
     * digit watcher calls this method.
     */
    private fun setButtonContinueClickableOrNot() {
        if (!validate()) {
            val llContinue = findViewById<LinearLayout>(R.id.llContinue)
            llContinue.alpha = 0.5f

            val btnContinue = findViewById<AppCompatButton>(R.id.btnContinue)
            btnContinue.isClickable = false
        } else {
            val llContinue = findViewById<LinearLayout>(R.id.llContinue)
            llContinue.alpha = 1f

            val btnContinue = findViewById<AppCompatButton>(R.id.btnContinue)
            btnContinue.isClickable = true
        }
    }

    private fun signOut() {
        mAuth.signOut()
    }

    /**
     * Back signs out of FirebaseAuth before closing, so a sign-in completed by automatic
     * verification does not carry past leaving this screen. The missing-token Resend path also
     * comes through here.
     */
    override fun onBackPressed() {
        signOut()

        finish()

        super.onBackPressed()
    }

    /**
     * Results of the verification request arrive in mCallbacks, so mCallbacks must already be set.
     * The resend countdown starts immediately afterwards.
     */
    private fun startPhoneNumberVerification(phoneNumber: String) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            30,
            TimeUnit.SECONDS,
            this,
            mCallbacks
        )

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            60,
            TimeUnit.SECONDS,
            this,
            mCallbacks
        )

        // The counter starts when the request is issued, not in onCodeSent, so it runs even if
        // sending later fails.
        startCounter()
    }

    /**
     * Counts 30000 ms in 1000 ms ticks, and the label shows whole seconds left by integer
     * division. For example, 29400 ms shows "29". When the count finishes, the label clears and
     * Resend is re-enabled.
     */
    private fun startCounter() {
        // Cancelling first keeps a single timer writing the label, and a resend restarts the count
        // from 30.
        if (countDownTimer != null) countDownTimer!!.cancel()
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val tvCountDownTimer = findViewById<AppCompatTextView>(R.id.tvCountDownTimer)
                tvCountDownTimer.text = "" + millisUntilFinished / 1000
            }

            override fun onFinish() {
                val tvCountDownTimer = findViewById<AppCompatTextView>(R.id.tvCountDownTimer)
                tvCountDownTimer.text = ""

                val btnResendCode = findViewById<AppCompatButton>(R.id.btnResendCode)
                btnResendCode.isEnabled = true

                setResendButtonEnableDisable()
            }
        }
        countDownTimer!!.start()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Passing the stored token asks Firebase to send a fresh SMS for the same number. Results
     * again go through mCallbacks, so onCodeSent replaces both the id and the token. The counter
     * then restarts and Resend stays disabled until the counter's onFinish.
     */
    private fun resendVerificationCode(phoneNumber: String, token: ForceResendingToken?) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            30,
            TimeUnit.SECONDS,
            this,
            mCallbacks,
            token
        )    // ForceResendingToken from callbacks

        startCounter()

        val btnResendCode = findViewById<AppCompatButton>(R.id.btnResendCode)
        // isEnabled must be set before setResendButtonEnableDisable, because that method reads it.
        btnResendCode.isEnabled = false

        setResendButtonEnableDisable()
    }

    /**
     * verificationId is forced non-null; the Continue handler checks it is non-empty before
     * calling. The progress bar shown here is hidden by the sign-in listener or by the callbacks.
     */
    private fun verifyPhoneNumberWithCode(verificationId: String?, code: String) {
        val pbVerify = findViewById<ProgressBar>(R.id.pbVerify)
        pbVerify.visibility = View.VISIBLE

        val credential = PhoneAuthProvider.getCredential(verificationId!!, code)

        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Styles rlResend and the button text from the button's current isEnabled, so callers must set
     * that flag first.
     */
    private fun setResendButtonEnableDisable() {
        val btnResendCode = findViewById<AppCompatButton>(R.id.btnResendCode)
        if (btnResendCode.isEnabled) {

            val rlResend = findViewById<RelativeLayout>(R.id.rlResend)
            rlResend.setBackgroundResource(R.drawable.bg_otp_btn_blue)

            btnResendCode.setTextColor(ContextCompat.getColor(mActivity,R.color.colorWhite))

        } else {

            val rlResend = findViewById<RelativeLayout>(R.id.rlResend)
            rlResend.setBackgroundResource(R.drawable.bg_otp_btn_blue)

            btnResendCode.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
        }
    }

}
