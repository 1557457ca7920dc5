/*
 * Robolectric tests of the registration form that MainDashboard shows for an officer whose profile
 * is incomplete. setUp logs in through LoginActivity and opens the dashboard, and small helpers
 * drive the form: choose sets a spinner and settles, lists waits until a spinner shows a given
 * number of entries loaded from the stub server, and type appends text one character at a time.
 * fillNashik walks the cascade of region, zone, circle, division, subdivision, section, taluka and
 * villages, then the text fields and designation. A hook runs before each step so a test can
 * submit early and check which refusal the form gives. Choosing a list's entry starts the load of
 * the lists below it, so each choice is followed by a wait for the next list to fill.
 */
package com.garlaren.acquisition.view.activity

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.utils.ACU
import com.orm.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Server

/** The registration form the dashboard shows for an incomplete profile (seeded officer sneha.jadhav, IS_MISSING "1"). */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    /**
     * Kept to read the registrations the stub server received.
     */
    private lateinit var server: Server
    /**
     * A var because a test reopens the dashboard after changing the preferences.
     */
    private lateinit var d: MainDashboard
    /**
     * The intent from login, kept so a test can build a second dashboard from it.
     */
    private lateinit var intent: Intent

    @Before
    fun setUp() {
        // A choice in a spinner notifies its listener once, on layout, as on a device (Robolectric's default adds a second call).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        server = TestHost.setUp()
        // This officer's stored profile is incomplete, so the dashboard opens on the form.
        intent = Dash.login("sneha.jadhav@example.com", "Field@456")
        d = Dash.open(intent).get()
    }

    @After
    fun tearDown() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    private fun <T : View> v(id: Int): T = d.findViewById(id)
    /**
     * Zero while a spinner has no adapter yet, so lists can wait on it before any load has
     * finished.
     */
    private fun count(id: Int) = v<Spinner>(id).adapter?.count ?: 0
    /**
     * Settling after the selection lets the spinner's listener run and post the load of the lists
     * below.
     */
    private fun choose(id: Int, pos: Int) { v<Spinner>(id).setSelection(pos); Dash.settle() }
    /**
     * The wait's label uses the spinner's resource name, e.g. "activity_main_dashboard_sp_zone
     * listing 2".
     */
    private fun lists(id: Int, n: Int) = Dash.until("${d.resources.getResourceEntryName(id)} listing $n") { count(id) == n }
    /**
     * Each character goes in with its own append, so listeners on the field see the text grow as
     * typing would rather than in one change.
     */
    private fun type(id: Int, text: String) { val e = v<EditText>(id); text.forEach { e.append(it.toString()) } }
    /**
     * The progress view being gone is taken as the sign that loading lists has finished.
     */
    private fun idle() = Dash.until("the lists") { v<View>(R.id.globalProgresss).visibility == View.GONE }

    /** Taps the villages field and ticks the given rows of the dialog, returning the dialog. */
    private fun tickVillages(vararg rows: Int): android.app.Dialog {
        // Tapping the villages field opens the selection dialog, which is then the latest dialog.
        v<View>(R.id.activity_main_dashboard_edt_villages).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rv = dialog.findViewById<RecyclerView>(R.id.dialog_village_selection_rv_villages)
        for (row in rows) {
            // Laid out again before each row so a holder exists after the previous tick.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<CheckBox>(R.id.list_item_choose_villages_chk).performClick()
        }
        // The dialog is left open, so the caller decides whether to press OK.
        return dialog
    }

    /** Fills the form down the Nashik lists; before each step [submit] may tap Submit and look at what it refuses. */
    private fun fillNashik(submit: (message: Int, shaken: Int) -> Unit = { _, _ -> }) {
        // The region list must be filled before the first early submit, which sees no region
        // chosen.
        lists(R.id.activity_main_dashboard_sp_region, 3)
        submit(R.string.err_select_region, R.id.activity_main_dashboard_sp_region)
        // Position 2 is the Nashik region; choosing it loads a zone list of two entries.
        choose(R.id.activity_main_dashboard_sp_region, 2); lists(R.id.activity_main_dashboard_sp_zone, 2)
        submit(R.string.err_select_zone, R.id.activity_main_dashboard_sp_zone)
        choose(R.id.activity_main_dashboard_sp_zone, 1); lists(R.id.activity_main_dashboard_sp_circle, 2)
        submit(R.string.err_select_circle, R.id.activity_main_dashboard_sp_circle)
        // Choosing a circle loads both the division list and the taluka list.
        choose(R.id.activity_main_dashboard_sp_circle, 1); lists(R.id.activity_main_dashboard_sp_division, 2); lists(R.id.activity_main_dashboard_sp_taluka, 3)
        submit(R.string.select_div_error, R.id.activity_main_dashboard_sp_division)
        choose(R.id.activity_main_dashboard_sp_division, 1); lists(R.id.activity_main_dashboard_sp_subdivision, 2)
        submit(R.string.select_sub_div_error, R.id.activity_main_dashboard_sp_subdivision)
        choose(R.id.activity_main_dashboard_sp_subdivision, 1); lists(R.id.activity_main_dashboard_sp_section, 2)
        // The section step refuses with the same message as the subdivision step but shakes the
        // section spinner.
        submit(R.string.select_sub_div_error, R.id.activity_main_dashboard_sp_section)
        choose(R.id.activity_main_dashboard_sp_section, 1)
        submit(R.string.err_select_taluka, R.id.activity_main_dashboard_sp_taluka)
        // Choosing a taluka loads its villages behind the progress view, so the wait covers that
        // load.
        choose(R.id.activity_main_dashboard_sp_taluka, 1); idle()
        submit(R.string.err_select_villages, R.id.activity_main_dashboard_edt_villages)
        // One village ticked and confirmed fills the villages field.
        tickVillages(1).findViewById<View>(R.id.dialog_village_selection_btn_ok).performClick()
        submit(R.string.msg_empty_place_of_working, R.id.activity_main_dashboard_edt_place_of_working)
        type(R.id.activity_main_dashboard_edt_place_of_working, "Igatpuri")
        submit(R.string.err_select_designation, R.id.activity_main_dashboard_sp_designation)
        choose(R.id.activity_main_dashboard_sp_designation, 2)
        submit(R.string.msg_empty_employee_no, R.id.activity_main_dashboard_edt_employee_number)
        type(R.id.activity_main_dashboard_edt_employee_number, "EMP2002")
        // The address is filled last, after the last early submit, and bank fields are left to the
        // caller.
        type(R.id.activity_main_dashboard_edt_address, "Station Road, Igatpuri")
    }

    /**
     * The form's Submit is a text view that is tapped like a button.
     */
    private fun submit() = v<View>(R.id.activity_main_dashboard_txt_registration).performClick()

    @Test
    fun formPrefilledAndLockedFromPrefs() {
        assertEquals(View.VISIBLE, v<View>(R.id.activity_main_dashboard_ll_registration).visibility)
        assertEquals(View.GONE, v<View>(R.id.activity_main_dashboard_rv_benf_list).visibility)
        // The no-scheme text here shows the missing-account message instead.
        assertEquals(d.getString(R.string.account_was_missing), v<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text.toString())
        val name = v<EditText>(R.id.activity_main_dashboard_edt_full_name)
        // Fields filled from the stored profile are shown and locked.
        assertEquals("Sneha Jadhav", name.text.toString()); assertFalse(name.isEnabled)
        assertFalse(v<EditText>(R.id.activity_main_dashboard_edt_mobile_number).isEnabled)
        assertFalse(v<EditText>(R.id.activity_main_dashboard_edt_email_id).isEnabled)
        val address = v<EditText>(R.id.activity_main_dashboard_edt_address)
        // The address has no stored value, so it is left enabled and empty, holds the focus and is
        // drawn in red.
        assertTrue(address.isEnabled && address.text.isEmpty() && address.isFocused)
        assertEquals(d.getColor(R.color.color_red), address.currentTextColor)
        assertEquals(Typeface.BOLD, v<TextView>(R.id.activity_main_dashboard_txt_address).typeface.style)
        // The Aadhaar field stays editable.
        assertTrue(v<EditText>(R.id.activity_main_dashboard_edt_adhar_no).isEnabled)

        // While the profile is incomplete the drawer's My profile stays shut.
        Dash.drawerItem(d, R.id.nav_my_profile)
        assertNull(Dash.content(d))
        // The refusal is shown as the no-internet toast.
        assertEquals(d.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cascadingListsFromServerWithPlaceholderResetAndManualRows() {
        // Designations load alongside regions, with four entries.
        lists(R.id.activity_main_dashboard_sp_region, 3); lists(R.id.activity_main_dashboard_sp_designation, 4)
        // Position 1 is the Pune region, whose zone list has three entries.
        choose(R.id.activity_main_dashboard_sp_region, 1); lists(R.id.activity_main_dashboard_sp_zone, 3)
        choose(R.id.activity_main_dashboard_sp_zone, 1); lists(R.id.activity_main_dashboard_sp_circle, 2)
        choose(R.id.activity_main_dashboard_sp_circle, 1)
        // The circle choice loads talukas and divisions and writes the district name.
        lists(R.id.activity_main_dashboard_sp_taluka, 3); lists(R.id.activity_main_dashboard_sp_division, 4)
        assertEquals("Pune", v<TextView>(R.id.activity_main_dashboard_txt_district).text.toString())
        choose(R.id.activity_main_dashboard_sp_division, 1); lists(R.id.activity_main_dashboard_sp_subdivision, 3)
        choose(R.id.activity_main_dashboard_sp_subdivision, 1); lists(R.id.activity_main_dashboard_sp_section, 4)
        // Position 2 of the section list is a named section loaded from the server.
        assertEquals("Lavale Section", v<Spinner>(R.id.activity_main_dashboard_sp_section).adapter.getItem(2).toString())

        // "0" entries are typed by hand.
        choose(R.id.activity_main_dashboard_sp_section, 3)
        assertEquals(View.VISIBLE, v<View>(R.id.activity_main_dashboard_ll_section).visibility)
        // A hand-typed subdivision also hides the section spinner row, since no section list
        // exists for it.
        choose(R.id.activity_main_dashboard_sp_subdivision, 2)
        assertEquals(View.VISIBLE, v<View>(R.id.activity_main_dashboard_ll_subdivision).visibility)
        assertEquals(View.GONE, v<View>(R.id.activity_main_dashboard_ll_section_sp).visibility)
        // A hand-typed division likewise hides the subdivision spinner row.
        choose(R.id.activity_main_dashboard_sp_division, 3)
        assertEquals(View.VISIBLE, v<View>(R.id.activity_main_dashboard_ll_division).visibility)
        assertEquals(View.GONE, v<View>(R.id.activity_main_dashboard_ll_subdivision_sp).visibility)

        // The placeholder empties everything below it.
        choose(R.id.activity_main_dashboard_sp_region, 0)
        for (id in listOf(R.id.activity_main_dashboard_sp_zone, R.id.activity_main_dashboard_sp_circle,
                R.id.activity_main_dashboard_sp_taluka, R.id.activity_main_dashboard_sp_division))
            // Each list below the region drops to a single entry.
            assertEquals(1, count(id))
    }

    @Test
    fun villagesDialogWarnsOfWatershedAndWritesChosenNames() {
        lists(R.id.activity_main_dashboard_sp_region, 3)
        choose(R.id.activity_main_dashboard_sp_region, 1); lists(R.id.activity_main_dashboard_sp_zone, 3)
        choose(R.id.activity_main_dashboard_sp_zone, 1); lists(R.id.activity_main_dashboard_sp_circle, 2)
        choose(R.id.activity_main_dashboard_sp_circle, 1); lists(R.id.activity_main_dashboard_sp_taluka, 3); idle()
        // The taluka choice loads its villages, and the wait lets that load finish before the
        // dialog opens.
        choose(R.id.activity_main_dashboard_sp_taluka, 1); idle()

        val before = ShadowAlertDialog.getLatestAlertDialog()
        val dialog = tickVillages(0)
        // Ticking row 0 raises no new alert, so the latest alert is still the one from before.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog())
        tickVillages(1)
        // Ticking row 1 raises the watershed warning.
        assertEquals(d.getString(R.string.msg_activate_watershed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        dialog.findViewById<View>(R.id.dialog_village_selection_btn_ok).performClick()
        // The ticked villages' names are written to the field joined by commas without spaces.
        assertEquals("Paud,Lavale", v<EditText>(R.id.activity_main_dashboard_edt_villages).text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun ifscLookupFillsBankOrRefusesUnknownCode() {
        // A complete code typed in starts the bank lookup.
        type(R.id.activity_main_dashboard_edt_ifsc_code, "SBIN0011742")
        Dash.until("the bank") { v<EditText>(R.id.activity_main_dashboard_edt_bank_name).text.toString() == "State Bank of India" }
        // Branch, city and MICR code come from the same lookup as the bank name.
        assertEquals("Paud", v<EditText>(R.id.activity_main_dashboard_edt_branch_name).text.toString())
        assertEquals("Pune", v<EditText>(R.id.activity_main_dashboard_edt_branch_city).text.toString())
        assertEquals("411002189", v<EditText>(R.id.activity_main_dashboard_edt_micr_code).text.toString())

        val ifsc = v<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)
        // Cleared first so the unknown code is typed in full.
        ifsc.setText(""); type(R.id.activity_main_dashboard_edt_ifsc_code, "ABCD0000001")
        Dash.until("the refusal") { ShadowToast.getTextOfLatestToast() == d.getString(R.string.msg_invalid_ifsc) }
        // An unknown code also turns the hint red and shakes the field.
        assertEquals(d.getColor(R.color.colorRedError), ifsc.currentHintTextColor)
        assertTrue(shadowOf(ifsc).animations.isNotEmpty())
    }

    @Test
    fun validationInOrderThenRegistrationStoredAndSchemesSynced() {
        // Each early submit must toast that step's message and shake that field.
        fillNashik { message, shaken ->
            submit()
            assertEquals(d.getString(message), ShadowToast.getTextOfLatestToast())
            assertTrue(shadowOf(v<View>(shaken)).animations.isNotEmpty())
            // Cleared so the next step's check sees only its own shake.
            shadowOf(v<View>(shaken)).clearAnimations()
        }
        type(R.id.activity_main_dashboard_edt_account_number, "50100234567")
        type(R.id.activity_main_dashboard_edt_ifsc_code, "MAHB0000456")
        // Submit waits until the lookup has filled the bank name.
        Dash.until("the bank") { v<EditText>(R.id.activity_main_dashboard_edt_bank_name).text.isNotEmpty() }
        submit()
        // The wait is for a second recorded registration, and the fields are read from that one.
        Dash.until("the registration") { server.registrations().size == 2 }
        val sent = server.registrations()[1]
        // Bank fields are sent as typed or looked up, with the account type as "Saving".
        assertEquals(listOf("50100234567", "MAHB0000456", "Bank of Maharashtra", "Saving"),
            listOf("account_number", "ifsc_code", "bank_name", "account_type").map { sent[it] })
        // The ids sent are those of the Nashik rows chosen in fillNashik, with the typed employee
        // number and address.
        assertEquals(mapOf("user_id" to "2", "reg_id" to "2", "zone_id" to "3", "circle_id" to "3", "div_id" to "3", "sub_div" to "3",
                "section" to "4", "taluka_id" to "21", "village_id" to "212", "desig_id" to "2", "emp_num" to "EMP2002",
                "address" to "Station Road, Igatpuri"), sent.filterKeys { it in listOf("user_id", "reg_id", "zone_id", "circle_id",
                "div_id", "sub_div", "section", "taluka_id", "village_id", "desig_id", "emp_num", "address") })

        // On success the form is replaced by the dashboard's scheme view.
        Dash.until("the form replaced") { v<View>(R.id.activity_main_dashboard_ll_registration).visibility == View.GONE }
        // The stored profile is marked complete and takes the sent address and bank details.
        assertEquals("0", ACU.MySP.getSPString(d, ACU.IS_MISSING, ""))
        assertEquals("Station Road, Igatpuri", ACU.MySP.getSPString(d, ACU.ADDRESS, ""))
        assertEquals("50100234567", ACU.MySP.getSPString(d, ACU.ACC_NO, ""))
        assertEquals("Bank of Maharashtra", ACU.MySP.getSPString(d, ACU.BANK_NAME, ""))
        // Registration is followed by a scheme sync filling both rows.
        Dash.until("the schemes synced") { SugarRecord.count<Datum>(Datum::class.java) == 2L }
        assertEquals(listOf("Pune Ring Road", "Samruddhi Expressway"), Dash.schemeNames(d))
    }

    @Test
    fun serverRefusalShowsItsMessageAndKeepsTheForm() {
        // no name stored: the form leaves the field to fill, and the back end refuses it empty
        ACU.MySP.setSPString(d, ACU.USER_NAME, "")
        // Reopened so the form is built again from preferences that now hold no name.
        d = Dash.open(intent).get()
        fillNashik()
        submit()
        // The toast shows the server's own refusal text.
        Dash.until("the refusal") { ShadowToast.getTextOfLatestToast() == "Please enter full name" }
        assertEquals(View.VISIBLE, v<View>(R.id.activity_main_dashboard_ll_registration).visibility)
        // A refusal leaves the profile marked incomplete and the form on screen.
        assertEquals("1", ACU.MySP.getSPString(d, ACU.IS_MISSING, ""))
        // After the refused submit the server holds one registration record.
        assertEquals(1, server.registrations().size)
    }
}
