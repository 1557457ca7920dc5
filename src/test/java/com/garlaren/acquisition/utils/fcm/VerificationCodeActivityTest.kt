/*
 * Drives VerificationCodeActivity the way a user would. The activity is started with a country
 * code and a number, the six-digit code last sent through PhoneAuthProvider is typed one digit per
 * box, and Continue is pressed. Typing relies on the activity moving focus to the next box after
 * each digit, so every helper writes into whichever box has focus. After each step the main looper
 * is idled, so focus moves, toasts and delayed navigation happen before the asserts run.
 */
package com.garlaren.acquisition.utils.fcm

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.MainDashboard
import com.google.firebase.auth.PhoneAuthProvider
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
import java.time.Duration

/** Firebase phone OTP screen, started with phone_code and phone_number; the code comes from the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class VerificationCodeActivityTest {
    /**
     * The boxes in typing order, so digits[i + 1] is the box that should take focus after box i is
     * filled.
     */
    private val digits = intArrayOf(R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4, R.id.etDigit5, R.id.etDigit6)

    @Before
    fun setUp() { TestHost.setUp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): VerificationCodeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity::class.java)
            .putExtra("phone_code", "91").putExtra("phone_number", "9822012345")
        // The idle after setup lets the activity finish its startup work, so the number and code
        // that PhoneAuthProvider last sent can be read at once.
        return Robolectric.buildActivity(VerificationCodeActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Types each digit into the box that has the focus, as the user's keyboard would. */
    private fun type(a: VerificationCodeActivity, code: String) {
        a.findViewById<EditText>(R.id.etDigit1).requestFocus()
        // Each setText goes to the current focus, so a box that failed to hand focus on would get
        // the next digit written over it.
        for (c in code) { (focus(a) as EditText).setText(c.toString()); idle() }
    }

    private fun focus(a: VerificationCodeActivity) = a.window.decorView.findFocus()

    private fun tapContinue(a: VerificationCodeActivity) {
        a.findViewById<View>(R.id.llContinue).performClick()
        idle()
    }

    @Test
    fun rightCodeSignsInAndOpensDashboard() {
        val a = start()
        // The title joins "Otp Verification-+", the code "91", a space and the number.
        assertEquals("Otp Verification-+91 9822012345", a.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // The number sent for verification is "+" followed by code and number with no space: "+91"
        // + "9822012345".
        assertEquals("+919822012345", PhoneAuthProvider.getLastSentPhoneNumber())
        val code = PhoneAuthProvider.getLastSentCode()
        val continueBtn = a.findViewById<View>(R.id.btnContinue)
        a.findViewById<EditText>(R.id.etDigit1).requestFocus()
        for (i in 0 until 6) {
            // Checked before each digit, so Continue stays unclickable through all of the first
            // five entries.
            assertFalse(continueBtn.isClickable)
            (focus(a) as EditText).setText(code[i].toString()); idle()
            // After the sixth digit there is no box left to move to, so only i from 0 to 4 checks
            // the focus move.
            if (i < 5) assertEquals(digits[i + 1], focus(a)!!.id)
        }
        assertTrue(continueBtn.isClickable)

        tapContinue(a)
        assertEquals("+919822012345 verified successfully", ShadowToast.getTextOfLatestToast())
        // The dashboard is only started once 600 ms of looper time have passed after the success
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainDashboard::class.java.name, next.component!!.className)
        // CLEAR_TASK on the started intent means that Back from the dashboard does not lead back
        // to this screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(ACU.MySP.getSPBoolean(a, ACU.LOGIN_FLAG, false))
        assertTrue(a.isFinishing)
    }

    @Test
    fun wrongCodeIsRefused() {
        val a = start()
        val code = PhoneAuthProvider.getLastSentCode()
        // Any code other than the sent one will do, and this choice is never equal to it: "111111"
        // is used only when the sent code is "000000".
        type(a, if (code == "000000") "111111" else "000000")
        tapContinue(a)
        // A full second of looper time is given so the failure callback and its toast arrive
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(" Verification failed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(ACU.MySP.getSPBoolean(a, ACU.LOGIN_FLAG, false))
        // The progress bar is hidden again after a failure, so the screen is ready for another
        // try.
        assertEquals(View.GONE, a.findViewById<View>(R.id.pbVerify).visibility)
    }

    @Test
    fun continueStaysOffUntilEveryBoxIsFilledAndDeleteStepsBack() {
        val a = start()
        type(a, "12345")
        val box6 = a.findViewById<EditText>(R.id.etDigit6)
        assertEquals(box6, focus(a))
        // With only five digits entered, a tap on Continue starts nothing: the progress bar stays
        // hidden and no toast appears.
        a.findViewById<View>(R.id.llContinue).performClick(); idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.pbVerify).visibility)
        assertNull(ShadowToast.getLatestToast())
        // Delete in the empty last box steps back to box 5.
        box6.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL))
        assertEquals(R.id.etDigit5, focus(a)!!.id)
    }
}
