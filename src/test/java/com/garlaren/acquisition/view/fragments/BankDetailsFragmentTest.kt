/*
 * Tests the dashboard's bank-details screen for a logged-in user. It covers how the screen is
 * reached and what it prefills from prefs. It also covers the IFSC look-up that fills the bank
 * fields, the order of the save checks, and what a successful or refused save leaves on the
 * server, in prefs and on the dashboard banner. Each test builds the dashboard through
 * DrawerScreens. The banner shows while no bank details are stored, which openFromBanner relies
 * on. A look-up reaches the stub server as a request whose path is the IFSC code itself, while a
 * save goes to update_user_bank_details.
 */
package com.garlaren.acquisition.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.app
import com.garlaren.acquisition.view.fragments.DrawerScreens.dashboard
import com.garlaren.acquisition.view.fragments.DrawerScreens.idle
import com.garlaren.acquisition.view.fragments.DrawerScreens.loggedIn
import com.garlaren.acquisition.view.fragments.DrawerScreens.requests
import com.garlaren.acquisition.view.fragments.DrawerScreens.string
import com.garlaren.acquisition.view.fragments.DrawerScreens.tap
import com.garlaren.acquisition.view.fragments.DrawerScreens.toast
import com.garlaren.acquisition.view.fragments.DrawerScreens.type
import com.garlaren.acquisition.view.fragments.DrawerScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankDetailsFragmentTest {
    private lateinit var dash: MainDashboard
    /**
     * A getter, so it finds the banner on whichever dashboard the test built last.
     */
    private val banner get() = dash.findViewById<TextView>(R.id.activity_main_dashboard_txt_bank_details_marque)

    @Before
    fun setUp() {
        TestHost.setUp()
        loggedIn()
    }

    /**
     * Finds the screen by the tag that both the banner tap and the test's own transaction use.
     * Returns null once the screen has been popped.
     */
    private fun shown() = dash.supportFragmentManager.findFragmentByTag("bankdetails") as BankDetailsFragment?

    /** Without stored bank details the dashboard shows its banner; tapping it opens the screen. */
    private fun openFromBanner(): BankDetailsFragment {
        dash = dashboard()
        assertEquals(View.VISIBLE, banner.visibility)
        tap(banner)
        return shown()!!
    }

    private fun BankDetailsFragment.field(id: Int) = requireView().findViewById<EditText>(id)
    private fun BankDetailsFragment.text(id: Int) = field(id).text.toString()

    @Test
    fun showsTheStoredDetails() {
        // Seven of the eight detail prefs; no account type is stored.
        mapOf(ACU.ACC_NO to "30012345678", ACU.ACC_HOLDER_NAME to "Rahul Patil", ACU.IFSC_CODE to "SBIN0011742",
            ACU.BANK_NAME to "State Bank of India", ACU.MICR_CODE to "411002189", ACU.BRANCH_NAME to "Paud",
            ACU.BRANCH_CITY to "Pune").forEach { (k, v) -> ACU.MySP.setSPString(app, k, v) }
        dash = dashboard()
        assertEquals(View.GONE, banner.visibility)
        // With details stored there is no banner; the screen opens by the dashboard's own transaction.
        dash.supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.activity_main_dashboard_fl_frame_layout, BankDetailsFragment.newInstance(), "bankdetails").addToBackStack(null).commit()
        idle()
        val f = shown()!!
        assertEquals(listOf("30012345678", "Rahul Patil", "SBIN0011742", "State Bank of India", "411002189", "Paud", "Pune"),
            listOf(R.id.fragment_bank_details_edt_account_number, R.id.fragment_bank_details_edt_account_holder_name,
                R.id.fragment_bank_details_edt_ifsc_code, R.id.fragment_bank_details_edt_bank_name, R.id.fragment_bank_details_edt_micr_code,
                R.id.fragment_bank_details_edt_branch_name, R.id.fragment_bank_details_edt_branch_city).map { f.text(it) })
        // With no account type stored, the spinner still selects Saving.
        assertEquals("Saving", f.requireView().findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type).selectedItem)
        assertTrue(TestHost.server.requests().none { it["path"] == "/SBIN0011742" })  // prefilling looks nothing up
    }

    @Test
    fun theIfscLookUpFillsTheBankAndRefusesAnUnknownCode() {
        val f = openFromBanner()
        val looked = listOf(R.id.fragment_bank_details_edt_bank_name, R.id.fragment_bank_details_edt_branch_name,
            R.id.fragment_bank_details_edt_branch_city, R.id.fragment_bank_details_edt_micr_code)
        type(f.field(R.id.fragment_bank_details_edt_ifsc_code), "SBIN0011742")
        // The look-up answers asynchronously, so a filled bank name shows its answer has been
        // applied.
        waitFor("the bank") { f.text(R.id.fragment_bank_details_edt_bank_name) != "" }
        assertEquals(listOf("State Bank of India", "Paud", "Pune", "411002189"), looked.map { f.text(it) })
        // Fields filled by a successful look-up are locked.
        assertTrue(looked.none { f.field(it).isEnabled })
        // The code was typed one key at a time, yet one request is expected, so partial codes must
        // not reach the server.
        assertEquals(1, TestHost.server.requests().count { it["path"] == "/SBIN0011742" })

        type(f.field(R.id.fragment_bank_details_edt_ifsc_code), "ABCD0123456")
        // An unknown code is refused by toast and leaves the earlier looked-up values in place.
        waitFor("the refusal") { toast() == string(R.string.msg_invalid_ifsc) }
        assertEquals(listOf("State Bank of India", "Paud", "Pune", "411002189"), looked.map { f.text(it) })
    }

    @Test
    fun updateTheDetails() {
        val f = openFromBanner()
        val save = f.requireView().findViewById<TextView>(R.id.fragment_bank_details_txt_registration)
        val type = f.requireView().findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type)
        // Each tap meets the first failing check, so the toasts trace the order. That order is:
        // account number empty, then too short (5 digits), holder name empty, account type at
        // position 0, IFSC empty, then IFSC malformed (7 characters).
        tap(save)
        assertEquals(string(R.string.msg_empty_account_number), toast())
        type(f.field(R.id.fragment_bank_details_edt_account_number), "12345")
        tap(save)
        assertEquals(string(R.string.msg_invalid_account_number), toast())
        type(f.field(R.id.fragment_bank_details_edt_account_number), "30012345678")
        tap(save)
        assertEquals(string(R.string.msg_empty_account_holder_name), toast())
        type(f.field(R.id.fragment_bank_details_edt_account_holder_name), "Rahul Patil")
        // Position 0 of the account type spinner is refused; position 2 is the one stored below as
        // Current.
        type.setSelection(0)
        tap(save)
        assertEquals(string(R.string.invalid_acc_type), toast())
        type.setSelection(2)
        tap(save)
        assertEquals(string(R.string.msg_empty_ifsc_code), toast())
        type(f.field(R.id.fragment_bank_details_edt_ifsc_code), "SBIN001")
        tap(save)
        assertEquals(string(R.string.msg_invalid_ifsc), toast())
        // None of the refusals above sent a save request.
        assertTrue(requests("update_user_bank_details").isEmpty())

        type(f.field(R.id.fragment_bank_details_edt_ifsc_code), "SBIN0011742")
        // The save waits until the look-up has filled the bank fields, since they are part of what
        // is stored.
        waitFor("the bank") { f.text(R.id.fragment_bank_details_edt_bank_name) != "" }
        tap(save)
        // A successful save pops the screen.
        waitFor("the bank screen to close") { shown() == null }
        assertEquals("Bank details updated successfully", toast())
        val stored = mapOf("account_number" to "30012345678", "account_holder_name" to "Rahul Patil", "account_type" to "Current",
            "ifsc_code" to "SBIN0011742", "bank_name" to "State Bank of India", "micr_code" to "411002189", "branch_name" to "Paud",
            "branch_city" to "Pune")
        // The server keeps details by user id, and 1 is the id of the logged-in user.
        assertEquals(stored, TestHost.server.bankDetails()["1"])
        // mapOf keeps insertion order, so the stored values line up one for one with these prefs
        // keys.
        assertEquals(stored.values.toList(), listOf(ACU.ACC_NO, ACU.ACC_HOLDER_NAME, ACU.ACC_TYPE, ACU.IFSC_CODE, ACU.BANK_NAME,
            ACU.MICR_CODE, ACU.BRANCH_NAME, ACU.BRANCH_CITY).map { ACU.MySP.getSPString(app, it, "") })
        // Stored details hide the banner on the dashboard.
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun aRefusedUpdateShowsTheServerMessageAndStoresNothing() {
        // The snapshot is taken before the screen opens, to show that the refused save changed
        // nothing on the server.
        val before = TestHost.server.bankDetails()
        val f = openFromBanner()
        type(f.field(R.id.fragment_bank_details_edt_account_number), "30012345678")
        type(f.field(R.id.fragment_bank_details_edt_account_holder_name), "Rahul Patil")
        type(f.field(R.id.fragment_bank_details_edt_ifsc_code), "ABCD0123456")
        // The look-up's refusal is awaited first, so the fields it would have filled are still
        // empty when saving.
        waitFor("the look-up's refusal") { toast() == string(R.string.msg_invalid_ifsc) }
        tap(f.requireView().findViewById(R.id.fragment_bank_details_txt_registration))
        waitFor("the refusal") { toast() == "Invalid IFSC code" }
        assertTrue(shown() != null)
        // An empty account number pref shows the refused save wrote no prefs, even for fields that
        // passed their checks.
        assertEquals("", ACU.MySP.getSPString(app, ACU.ACC_NO, ""))
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(before, TestHost.server.bankDetails())
    }
}
