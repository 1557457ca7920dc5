/*
 * Sends SMS_RETRIEVED_ACTION broadcasts to the application and watches
 * VerificationCodeManualActivity's six digit boxes. One test gets a real OTP from the stub server
 * through Resend, then delivers an SMS carrying it, and checks that the filled boxes verify and
 * open the dashboard. The other shows which broadcasts are ignored: a TIMEOUT status, and a
 * SUCCESS message without "OTP is". It also shows that once the activity is destroyed, a later OTP
 * no longer reaches its boxes.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.MainDashboard
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Server

/** The SMS Retriever's broadcast, as Play services sends it, reaching the server OTP screen through the manifest receiver. */
@RunWith(RobolectricTestRunner::class)
class MySMSBroadcastReceiverTest {
    private lateinit var server: Server
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Box ids in order, so boxes reads the six digits left to right.
     */
    private val digits = intArrayOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4, R.id.etDigit5, R.id.etDigit6)

    @Before
    fun setUp() {
        server = TestHost.setUp()
        // USER_ID must be set before the screen opens, because the OTP requests are tied to that
        // user id.
        ACU.MySP.setSPString(app, ACU.USER_ID, "1")
    }

    private fun sms(status: Int, message: String?) {
        // The status goes in as a Status object under EXTRA_STATUS, and the message text is added
        // only when given, as with the TIMEOUT case.
        val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
        if (message != null) intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Joins the text of all six boxes, so an empty string means no box was filled and a six-digit
     * string means every box was.
     */
    private fun boxes(a: VerificationCodeManualActivity) = digits.joinToString("") { a.findViewById<EditText>(it).text.toString() }

    @Test
    fun otpSmsFillsTheOtpScreenWhichThenVerifies() {
        val a = Robolectric.buildActivity(VerificationCodeManualActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btnResendCode).performClick()
        // Waits for the server to have sent an OTP and for the screen's toast, so the screen has
        // handled the send before the SMS arrives.
        TestHost.waitFor("the OTP") { server.otpsSent().isNotEmpty() && ShadowToast.getTextOfLatestToast() != null }
        val otp = server.otpsSent().last().getValue("otp")

        // The OTP sits inside a longer message after "Your OTP is: ", and only those six digits
        // must end up in the boxes.
        sms(CommonStatusCodes.SUCCESS, "<#> Your OTP is: $otp for the survey app.\nFA+9qCX9VSu")
        assertEquals(otp, boxes(a))
        a.findViewById<View>(R.id.btnContinue).performClick()
        TestHost.waitFor("the dashboard") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainDashboard::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyAnOtpMessageWithSuccessReachesTheBoundScreen() {
        val controller = Robolectric.buildActivity(VerificationCodeManualActivity::class.java).setup()
        val a = controller.get()
        sms(CommonStatusCodes.TIMEOUT, null)
        // A SUCCESS message with six digits but without the "OTP is" wording is ignored and leaves
        // every box empty.
        sms(CommonStatusCodes.SUCCESS, "Your survey is due tomorrow: 123456")
        assertEquals("", boxes(a))
        sms(CommonStatusCodes.SUCCESS, "Your OTP is: 654321")
        assertEquals("654321", boxes(a))

        // Driving the activity through destroy is what stops later broadcasts from reaching it.
        controller.pause().stop().destroy()
        sms(CommonStatusCodes.SUCCESS, "Your OTP is: 111222")
        // The boxes still hold the earlier code, so the destroyed screen received nothing from the
        // last message.
        assertEquals("654321", boxes(a))
    }
}
