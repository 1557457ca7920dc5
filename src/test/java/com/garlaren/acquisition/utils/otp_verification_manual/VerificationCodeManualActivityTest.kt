/*
 * Tests the server-based OTP screen against the stub server. resend taps Resend, waits for the
 * masked "OTP sent" toast and returns the OTP the server recorded for user "1". enter fills all
 * six boxes and taps Continue, and verifyRequests shows what reached /verify_cust_otp. A right
 * code syncs the schemes into Sugar tables, sets LOGIN_FLAG and opens the dashboard. A wrong code
 * shows the server's message, and an is_reg start passes is_reg along and marks the mobile as
 * verified.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.MainDashboard
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Server

/** The server OTP screen: send_otp, verify_cust_otp, then the schemes synced and the dashboard opened. */
@RunWith(RobolectricTestRunner::class)
class VerificationCodeManualActivityTest {
    private lateinit var server: Server
    /**
     * Box ids in order; enter and the short-OTP test index them together with the OTP's
     * characters.
     */
    private val digits = intArrayOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4, R.id.etDigit5, R.id.etDigit6)

    @Before
    fun setUp() {
        server = TestHost.setUp()
        // User "1" is the id that send_otp, verify_cust_otp and get_po_scheme are expected to
        // carry.
        ACU.MySP.setSPString(RuntimeEnvironment.getApplication(), ACU.USER_ID, "1")
    }

    /**
     * The is_reg extra is added only when given, so the default start sends no is_reg field at
     * all.
     */
    private fun start(isReg: String? = null): VerificationCodeManualActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerificationCodeManualActivity::class.java)
        if (isReg != null) intent.putExtra("is_reg", isReg)
        return Robolectric.buildActivity(VerificationCodeManualActivity::class.java, intent).setup().get()
    }

    private fun resend(a: VerificationCodeManualActivity): String {
        a.findViewById<View>(R.id.btnResendCode).performClick()
        TestHost.waitFor("OTP sent toast") { ShadowToast.getTextOfLatestToast()?.startsWith("OTP sent") == true }
        // Only the last four digits of the mobile number are shown and the rest is masked, as in
        // XXXXXX2345.
        assertEquals("OTP sent to XXXXXX2345", ShadowToast.getTextOfLatestToast())
        return server.otpsSent().last().getValue("otp")
    }

    private fun enter(a: VerificationCodeManualActivity, otp: String) {
        // Expects a six-character OTP; every box is set before Continue, so the screen sees a
        // complete code.
        for (i in digits.indices) a.findViewById<EditText>(digits[i]).setText(otp[i].toString())
        a.findViewById<View>(R.id.btnContinue).performClick()
    }

    private fun verifyRequests() = server.requests().filter { it["path"]!!.endsWith("/verify_cust_otp") }

    @Test
    fun rightOtpSyncsSchemesAndOpensDashboard() {
        val a = start()
        val otp = resend(a)
        assertEquals("1", server.otpsSent().last()["user_id"])
        enter(a, otp)
        TestHost.waitFor("the dashboard") { shadowOf(a).peekNextStartedActivity() != null }

        val verify = verifyRequests().single()
        // The code goes out under the field name opt_code, and with no is_reg extra the request
        // has no is_reg key.
        assertEquals("1", verify["user_id"]); assertEquals(otp, verify["opt_code"]); assertNull(verify["is_reg"])
        // The scheme sync after verification sends the user id as po_id, and exactly one such
        // request is made.
        assertEquals("1", server.requests().single { it["path"]!!.endsWith("/get_po_scheme") }["po_id"])
        assertEquals(listOf("101", "102"), SugarRecord.listAll(Datum::class.java).mapNotNull { it.schemeId }.sorted())
        assertTrue(SugarRecord.count<District>(District::class.java) > 0)
        // Every synced village belongs to one of the two synced schemes.
        assertTrue(SugarRecord.listAll(Village::class.java).all { it.schemeId in setOf("101", "102") })
        assertTrue(SugarRecord.count<Pada>(Pada::class.java) > 0)
        assertEquals(MainDashboard::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(ACU.MySP.getSPBoolean(a, ACU.LOGIN_FLAG, false))
        assertTrue(a.isFinishing)
    }

    @Test
    fun wrongOtpShowsServersMessage() {
        val a = start()
        val otp = resend(a)
        // Picks a code that always differs from the real one: "111111" is used only when the OTP
        // is "000000".
        enter(a, if (otp == "000000") "111111" else "000000")
        TestHost.waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(ACU.MySP.getSPBoolean(a, ACU.LOGIN_FLAG, false))
        // The server still holds the sent OTP for user "1" after the failed attempt, so a wrong
        // try does not use it up.
        assertEquals(otp, server.lastOtp("1"))
    }

    @Test
    fun registrationOtpIsMarkedAndAShortOtpIsNotSent() {
        val a = start(isReg = "1")
        val otp = resend(a)
        // Only five of the six boxes are filled, which the screen must refuse before sending
        // anything.
        for (i in 0 until 5) a.findViewById<EditText>(digits[i]).setText(otp[i].toString())
        a.findViewById<View>(R.id.btnContinue).performClick()
        // The screen refuses the short code with the EMPTY_FIELD message, and no verify request is
        // made.
        assertEquals(ACU.MSG.EMPTY_FIELD, ShadowToast.getTextOfLatestToast())
        assertTrue(verifyRequests().isEmpty())

        enter(a, otp)
        TestHost.waitFor("the dashboard") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("1", verifyRequests().single()["is_reg"])
        // Verifying with is_reg "1" sets mobile_verified on the server's record for that user.
        assertEquals("1", server.user("1")["mobile_verified"])
    }
}
