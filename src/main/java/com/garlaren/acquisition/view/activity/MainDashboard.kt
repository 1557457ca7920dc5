/*
 * Drives the dashboard screen for a signed-in field user. onCreate sets up three presenters, the
 * drawer and the language toggle, then branches on the stored IS_MISSING flag. When it is "1", a
 * registration form is shown whose spinners cascade: each selection requests the next list, and
 * the presenter callback refills the next spinner. Otherwise it lists schemes from the local
 * SugarRecord tables and may refresh them from the server. The str_* ids set by the spinner
 * listeners, and the comma-terminated village strings built by onCheckChange, are read when the
 * form is submitted. A static Handler lets other screens ask for the drawer header and bank banner
 * to be refreshed by message code.
 */
package com.garlaren.acquisition.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.DashboardPresenterImpl
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.registration.RegistrationPresenterImpl
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.circle_list.CircleListModel
import com.garlaren.acquisition.model.circle_list.Datum as CircleListData
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.division_list.Datum as DivisionListData
import com.garlaren.acquisition.model.division_list.DivisionListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.get_district.DistrictListModel
import com.garlaren.acquisition.model.region_list.Designation
import com.garlaren.acquisition.model.region_list.Region
import com.garlaren.acquisition.model.region_list.RegionListModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.sales_report.SalesReportModel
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
import com.garlaren.acquisition.model.section_list.Datum as SectionListData
import com.garlaren.acquisition.model.section_list.SectionListModel
import com.garlaren.acquisition.model.subdivision_list.Datum as SubdivisionListData
import com.garlaren.acquisition.model.subdivision_list.SubdivisionListModel
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.taluka_list.Datum as TalukaListData
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel
import com.garlaren.acquisition.model.village_list.VillageListModel
import com.garlaren.acquisition.model.zone_list.Datum as ZoneListData
import com.garlaren.acquisition.model.zone_list.ZoneListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.VU
import com.garlaren.acquisition.view.fragments.BankDetailsFragment
import com.garlaren.acquisition.view.fragments.LinemanWorkFragment
import com.garlaren.acquisition.utils.otp_verification_manual.DownloadPdfDownloadListener
import com.garlaren.acquisition.view.fragments.MyProfileFragment
import com.garlaren.acquisition.view.fragments.SettingsFragment
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.garlaren.acquisition.view.fragments.UploadDataFragment
import com.google.android.material.navigation.NavigationView
import com.orm.SugarRecord
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main_dashboard.*

class MainDashboard : AppCompatActivity(), IDashboardView, View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener,
    IRegistrationView, ISubmitWorkView {


    /**
     * This is null until onCreate assigns the activity itself, so calls using mContext!! must come
     * after that.
     * This must be assigned before validateInputs runs, since every message there dereferences it
     * with !!.
     */
    internal var mContext: Context? = null
    // Created in onCreate with this activity as its view. Used for the force-update check, the
    // IFSC lookup and the registration request, each answered through the IDashboardView callbacks
    // below.
    private var mIDashboardPresenter: DashboardPresenterImpl? = null
    // Holds whichever language or logout dialog was opened last, so their close buttons can
    // dismiss it. Each call to languageDialog or logoutDialog overwrites it.
    private var dialog: Dialog? = null
    // Rebuilt on every setSchemeAdapter call rather than updated in place, so it always wraps the
    // list most recently read from the schemes table.
    private var mSchemeListAdapter: SchemeListAdapter? = null
    // Assigned only when the village dialog opens. onCheckChange calls it without a null check, so
    // adapter callbacks can only arrive after dialogChooseVillagesCustom has run.
    private lateinit var mMultiVillageChooseAdapter: MultiVillageChooseActivityAdapter
    // Rows read from the schemes table by setSchemeAdapter. onClickView indexes it by adapter
    // position, so it must be the same list the adapter was built with.
    private var schemeList: List<Datum>? = null

    /**
     * Must hold at least one character before submit. The trailing character is dropped there, so
     * "12,15," is sent as "12,15", and the initial "" makes substring(0, -1) throw.
     * An empty string means no village has been picked yet. validateInputs rejects that state.
     */
    private var str_village_id = ""
    // Taluka id chosen in the taluka spinner, or "" for the placeholder. It is sent with the
    // registration and saved to ACU.TALUKA on success, which later lets the taluka listener
    // recognise the stored taluka.
    private var str_taluka_id = ""
    // Comes from the chosen circle's districtId, not from a district spinner. It is passed to the
    // taluka and village list requests.
    private var str_district_id: String? = ""
    // The chosen circle's name. The circle listener writes it into the district text view.
    private var str_district_name: String? = ""
    // Logout prompt text, picked in onNavigationItemSelected according to whether any survey rows
    // are still waiting to be uploaded.
    private var str_message:String= ""
    // Comma-terminated village names, kept in step with str_village_id by onCheckChange. For
    // example, picking Alpha and then Beta gives "Alpha,Beta,".
    private var str_villages: String? = ""
    // Read from the launching intent. A missing extra becomes the text "null", because getString
    // returns null and Kotlin's toString on null gives "null".
    private var from = ""
    // The value "lineman_work_allocation" makes initUI fetch scheme details right away, in the
    // non-registration branch.
    private var not_type = ""
    // Set to false when a new village list arrives and to true once the dialog has opened. The
    // dialog clears earlier picks only while it is false, so reopening it for the same list keeps
    // the villages already ticked.
    private var is_same = false


    // One-shot flag, so that only the first empty field found during prefill, or the village field
    // in the taluka listener, takes focus.
    var is_focus = true
    // Row id of the SubmittedSurveyData currently being sent. onSubmitWorkSuccess looks that row
    // up again by this id to mark it uploaded.
    private var upload_id: Long? = null
    // Created with request code 1. It serves the region, zone, circle, division, subdivision,
    // section, taluka and village lists.
    private var mIRegistrationPresenter: RegistrationPresenterImpl? = null
    // Serves the scheme-details fetch and the one-row-at-a-time survey upload.
    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null
    // The first header view of the drawer, assigned in initUI. The refresh handler and initUI both
    // dereference it with !!.
    private var navHeader: View? = null
    // Shared scratch list for pending-upload queries. Navigation, logout, upload and submit
    // callbacks each overwrite it before reading it.
    private var workData: List<SubmittedSurveyData>? = null
    private val STORAGE_CODE = 100
    private var talukaListArray = emptyList<com.garlaren.acquisition.model.taluka_list.Datum>().toMutableList()
    // Village list from the last successful village response; null until then. The village dialog
    // and onCheckChange index into it, and the rows' isSelected flags hold the ticks between
    // openings of the dialog.
    private var arrVillages: MutableList<com.garlaren.acquisition.model.village_list.Datum>? = null
    // URL of the file being queued. It is set inside the download loop just before downloadPdf
    // reads it, and each download captures it when it starts.
    private var pdfurl = ""
    // File names queued for download during the current district/village sync. Cleared at the
    // start of each sync.
    private var arrayImgs:MutableList<String> = mutableListOf()
    // Ids chosen in the cascading spinners, "" while a placeholder is selected. Subdivision and
    // section become "0" when a parent's manual-entry option "0" is picked. All of them are sent
    // by the registration request.
    private var str_region_id: String? = ""
    private var str_zone_id: String? = ""
    private var str_circle_id: String? = ""
    private var str_div_id: String? = ""
    private var str_subdiv_id: String? = ""
    private var str_section_id: String? = ""
    private var str_designation: String? = ""
    private var str_place_of_working = ""
    private var str_employee_number = ""
    private var districtList = emptyList<com.garlaren.acquisition.model.get_district.Datum>().toMutableList()
    // Each of these lists backs one spinner. Index 0 is always a placeholder with id "0", so the
    // listeners can read list[i] with the spinner position i directly.
    private var talukaList = emptyList<com.garlaren.acquisition.model.taluka_list.Datum>().toMutableList()
    private var regionList = emptyList<Region>().toMutableList()
    private var zoneList = emptyList<com.garlaren.acquisition.model.zone_list.Datum>().toMutableList()
    private var circleList = emptyList<com.garlaren.acquisition.model.circle_list.Datum>().toMutableList()
    private var designationList = emptyList<Designation>().toMutableList()
    private var divisionList = emptyList<com.garlaren.acquisition.model.division_list.Datum>().toMutableList()
    private var subDivisionList = emptyList<com.garlaren.acquisition.model.subdivision_list.Datum>().toMutableList()
    private var sectionList = emptyList<com.garlaren.acquisition.model.section_list.Datum>().toMutableList()
    private var villageList = emptyList<com.garlaren.acquisition.model.get_district.Datum>().toMutableList()

    // Static, so other screens can post refresh messages without holding the activity. Being
    // lateinit, it must be assigned by GetHandler during onCreate before anything sends to it.
    companion object {
        lateinit var handlerRefresh: Handler
    }

    // Unchecks every drawer item on each resume, so no item stays highlighted after coming back
    // from a fragment or another screen.
    override fun onResume() {
        super.onResume()
        LTU.LE("MainDashboard", "onresume")
        try {
            // Clear the checked state of every drawer menu item
            val size = nav_view.menu.size()
            for (i in 0 until size) {
                nav_view.menu.getItem(i).isChecked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reads every row of the local schemes table, wraps it in a new adapter and binds it to the
    // recycler. Any exception is only printed, which leaves the previous adapter in place.
    private fun setSchemeAdapter() {
        try {
            schemeList = SugarRecord.findWithQuery(Datum::class.java, "SELECT * FROM schemes")

            mSchemeListAdapter = SchemeListAdapter(this, schemeList)
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.layoutManager =
                LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.adapter = mSchemeListAdapter
            mSchemeListAdapter!!.notifyDataSetChanged()

            // A non-empty list hides the empty-state text and logo. An empty table shows both
            // instead, so the user sees the "no scheme" message rather than a blank list.
            if (schemeList!!.size > 0) {
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.GONE
                findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.GONE
            } else {

                findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Both extras are read with !!, so an intent without extras throws. The catch then resets from
    // and not_type to "", so later comparisons never see a stale value.
    private fun getIntentData() {
        try {
            from = intent.extras!!.getString("from").toString()
            not_type = intent.extras!!.getString("not_type").toString()

        } catch (e: Exception) {
            e.printStackTrace()
            from = ""
            not_type = ""
        }
        LTU.LE("MainDashboard", "not_type::" + not_type)

    }

    // mContext and all three presenters must exist before initUI runs, because initUI calls them
    // through !!. GetHandler also runs before initUI, so the static handler is ready once the
    // screen is built.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)
        mContext = this
        mIDashboardPresenter = DashboardPresenterImpl(this)
        mISubmitWorkPresenter = SubmitWorkPresenterImpl(this)
        mIRegistrationPresenter = RegistrationPresenterImpl(this, 1)

        // Overwritten with "acquisition" on every creation. onClickView compares this preference
        // with "verification", so a scheme tap opens SurveyReportFragment unless the value is
        // changed after this point.
        ACU.MySP.setSPString(mContext, ACU.VERIFICATION_ACQUISITION, "acquisition")

        createDir()
        getIntentData()
        setSupportActionBar(toolbar)

        GetHandler()
        initUI()


    }

    // Builds the whole screen. It sets up the language toggle and the drawer, fills the drawer
    // header from preferences and starts the force-update check. It then either shows the
    // registration form (IS_MISSING "1") or the scheme list, and finally attaches the IFSC lookup
    // watcher.
    private fun initUI() {
        fab.setOnClickListener { }

    //        Language Get And Set
        if (ACU.MySP.getSPString(
                mContext,
                ACU.SELECTED_LOCALE, "en"
            ) == "mr"
        ) {
            // The toggle is checked for English. A stored "mr" unchecks it, and any other value,
            // including the default "en", leaves it checked.
            tb_language.isChecked = false
        } else {
            tb_language.isChecked = true
        }

        // Tapping the toggle stores the new locale, applies it, and recreates the activity so
        // every layout inflates again with strings in the chosen language.
        tb_language.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (tb_language.isChecked) {
                    ACU.MySP.setSPString(
                        mContext,
                        ACU.SELECTED_LOCALE,
                        "en"
                    )
                    setLocale("en")
                    recreate()
                } else {
                    ACU.MySP.setSPString(
                        mContext,
                        ACU.SELECTED_LOCALE,
                        "mr"
                    )
                    setLocale("mr")
                    recreate()
                }
            }
        })


    //        Navigation Drawer View

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.nav_open,
            R.string.nav_close
        )



        // The built-in hamburger indicator is turned off and a custom icon is used instead.
        // Because of that, the toolbar navigation listener below is what opens the drawer.
        drawer_layout.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = false

        toggle.setHomeAsUpIndicator(R.drawable.ic_toggle_drawer)
        toggle.syncState()
        toggle.setToolbarNavigationClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        })


        nav_view.setNavigationItemSelectedListener(this);
        navHeader = nav_view.getHeaderView(0)

        // A TextView only scrolls as a marquee while it is selected, so setSelected(true) starts
        // the banner scrolling.
        activity_main_dashboard_txt_bank_details_marque.setSelected(true);
        activity_main_dashboard_txt_bank_details_marque.setOnClickListener(this)

        ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(Color.BLUE, Color.BLACK, Color.BLACK, Color.BLUE, Color.BLACK, Color.GREEN, Color.BLACK, Color.BLACK)
        )

        // The header falls back to "Guest" for a missing name and "-" for a missing email.
        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_name).text = ACU.MySP.getSPString(mContext, ACU.USER_NAME, "Guest")
        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_email).text = ACU.MySP.getSPString(mContext, ACU.USER_EMAIL, "-")
        Utils.loadImageCircular(
            mContext!!,
            ACU.MySP.getSPString(
                mContext,
                ACU.USER_PROFILE, ""
            ), navHeader!!.findViewById<ImageView>(R.id.nav_header_dashboard_iv_profile)
        )

        activity_main_dashboard_img_toolbar_menu.setOnClickListener(this)
        activity_main_dashboard_txt_registration.setOnClickListener(this)


        activity_main_dashboard_edt_villages.setOnClickListener(this)
        // The force-update check runs on every creation. The reply reaches onForceUpdateSuccess,
        // which may block the app, prompt for an update or log the user out.
        mIDashboardPresenter!!.getForceUpdate();

        // IS_MISSING "1" means the account needs its profile completed. The list is hidden and the
        // registration form is shown. The region request is started, and its reply also fills the
        // designation spinner.
        if (ACU.MySP.getSPString(
                mContext,
                ACU.IS_MISSING,
                ""
            ) == "1"
        ) {

            findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text =
                mContext!!.resources.getString(R.string.account_was_missing)
            globalProgresss.visibility = View.VISIBLE

            mIRegistrationPresenter!!.getRegionList()
            // Installs every spinner listener and prefills the text fields from preferences. The
            // region reply that fills the first spinner arrives asynchronously after this.
            setAllAvailableData()
        } else {
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility =
                View.GONE
            findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility =
                View.GONE
            findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text =
                mContext!!.resources.getString(R.string.no_schemes)
            // Registered users see the locally stored schemes at once. A scheme-details fetch
            // follows only when the intent's not_type asks for it.
            setSchemeAdapter()
            LTU.LE("MainDashboard", "not_type:dd:" + not_type)
            if (not_type == "lineman_work_allocation") {
                Utils.showProgress(mContext)
                mISubmitWorkPresenter!!.getSchemeDetails(
                    ACU.MySP.getSPString(
                        mContext,
                        ACU.USER_ID,
                        ""
                    )
                )

            }

            // No stored account number: the drawer item at index 2 is turned black and the
            // scrolling bank-details banner is shown. Handler message 3 reverses both.
            if (ACU.MySP.getSPString(
                    mContext,
                    ACU.ACC_NO,
                    ""
                ) == ""
            ) {
                nav_view.setTextColorForMenuItems(Color.BLACK);
                activity_main_dashboard_txt_bank_details_marque.visibility = View.VISIBLE
            }
        }

        // The lookup fires only when the text is exactly 11 characters long. Typing a 12th
        // character sends nothing, and deleting back down to 11 sends the request again.
        activity_main_dashboard_edt_ifsc_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // A complete IFSC code has 11 characters
                if (s.length == 11) {
                    mIDashboardPresenter!!.bankDetails(activity_main_dashboard_edt_ifsc_code.text.toString())
                }
            }
        })


    }


    // Member extension on NavigationView. It recolours only the menu item at index 2 by replacing
    // its title with a SpannableString that carries one ForegroundColorSpan over the full length.
    // A menu with fewer than three items throws here.
    fun NavigationView.setTextColorForMenuItems(color: Int) {
        val navMenu = menu
        val mi = navMenu.getItem(2)

        //applies the color to the menu item's title
        val mNewTitle = SpannableString(mi.title.toString())
        mNewTitle.setSpan(ForegroundColorSpan(color), 0, mNewTitle.length, 0)
        mi.title = mNewTitle
    }


    // Every spinner listener follows one rule. Position 0 is the placeholder: it clears that
    // level's id and resets the levels below it. Any other position reads the id from the matching
    // backing list and asks the presenter for the next level, with the global progress bar shown
    // until the callback hides it.
    private fun setAllAvailableData() {

        activity_main_dashboard_sp_taluka.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Also runs when setTalukaAdapter restores a saved taluka with setSelection, so the
            // village request below starts again for the restored value.
            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        // Clearing the taluka also clears the picked villages, so villages from
                        // the previous taluka cannot be submitted.
                        str_taluka_id = ""
                        activity_main_dashboard_edt_villages.setText("")
                        str_villages =""
                        str_village_id = ""
                    }
                    else
                    {
                        str_taluka_id = talukaList!![i].talukaId!!
                        //--when the taluka is predefined, set the already booked villages and disable the village selection

                        if (ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == str_taluka_id)
                        {
                            if (ACU.MySP.getSPString(mContext, ACU.WORK_VILLAGES, "") != "")
                            {
                                //--to disable the village option
                                activity_main_dashboard_edt_villages.setTextColor(mContext?.resources?.getColor(R.color.fonts_color_dark_grey)!!)
                                activity_main_dashboard_txt_villages.setTypeface(null, Typeface.NORMAL)
                                activity_main_dashboard_edt_villages.isEnabled = false
                                str_village_id = ACU.MySP.getSPString(mContext, ACU.WORK_VILLAGES, "")
                                str_villages = ACU.MySP.getSPString(mContext, ACU.VILLAGE_NAMES, "")
                                activity_main_dashboard_edt_villages.setText(ACU.MySP.getSPString(mContext, ACU.VILLAGE_NAMES, ""))
                            }
                            else
                            {
                                activity_main_dashboard_edt_villages.isEnabled = true
                                activity_main_dashboard_txt_villages.setTypeface(null, Typeface.BOLD)
                                activity_main_dashboard_edt_villages.setTextColor(mContext?.resources?.getColor(R.color.color_red)!!)
                                activity_main_dashboard_txt_no_scheme.setText(mContext!!.resources.getString(R.string.Text_no_available_scheme))

                                if (is_focus)
                                {
                                    activity_main_dashboard_edt_villages.requestFocus()
                                    is_focus = false
                                }

                            }
                        }

                        // The village list is requested for every real taluka, locked or not. Its
                        // reply replaces arrVillages and resets is_same.
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getVillagesList(str_taluka_id!!, str_district_id!!)

                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }



            }
        }

        activity_main_dashboard_sp_region.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_region_id = ""
                        // Leaves only the zone placeholder, so a zone from the previous region
                        // cannot stay selected.
                        this@MainDashboard.setZoneAdapter(emptyList())
                    }
                    else
                    {
                        // The region's id is stored in str_region_id and passed to the zone
                        // request.
                        str_region_id = regionList!![i].id
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getZoneList(str_region_id!!)
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_zone.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_zone_id = ""
                        this@MainDashboard.setCircleAdapter(emptyList())
                    }
                    else
                    {
                        // The zone's id is stored in str_zone_id and is the only input to the
                        // circle request.
                        str_zone_id = zoneList!![i].id
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getCircleList(str_zone_id!!)
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_circle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_circle_id = ""
                        this@MainDashboard.setTalukaAdapter(emptyList())
                        this@MainDashboard.setDivisionAdapter(emptyList())
                    }
                    else
                    {
                        // A circle carries its own district id and name. These replace the
                        // district values and feed the taluka request. The division request is
                        // made later, from onTalukaListSuccess.
                        str_circle_id = circleList!![i].id
                        str_district_id = circleList!![i].districtId
                        str_district_name = circleList!![i].name
                        globalProgresss.visibility = View.VISIBLE
                        mIRegistrationPresenter!!.getTalukaList(str_district_id!!)

                    }

                    // Runs for both branches. On the placeholder it writes whatever name the last
                    // chosen circle left in str_district_name.
                    activity_main_dashboard_txt_district.setText(str_district_name)
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_division.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_div_id = ""
                        this@MainDashboard.setSubDivisionAdapter(emptyList())
                    }
                    else
                    {
                        str_div_id = divisionList!![i].id
                        // Division id "0" is the manual-entry option. Subdivision and section are
                        // forced to "0", the three typed-name rows appear, and the subdivision and
                        // section spinners are hidden, so validateInputs checks typed names
                        // instead of spinner picks.
                        if (str_div_id=="0")
                        {
                            str_subdiv_id="0"
                            str_section_id="0"
                            activity_main_dashboard_ll_division.visibility = View.VISIBLE
                            activity_main_dashboard_ll_subdivision.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section_sp.visibility = View.GONE
                            activity_main_dashboard_ll_subdivision_sp.visibility = View.GONE

                        }
                        else
                        {
                            // For a real division the typed names are cleared and hidden and the
                            // spinner rows come back. Subdivision and section ids are reset to ""
                            // until the user picks again from the new lists.
                            str_subdiv_id=""
                            str_section_id=""

                            activity_main_dashboard_edt_division.setText("")
                            activity_main_dashboard_edt_subdivision.setText("")
                            activity_main_dashboard_edt_section.setText("")

                            activity_main_dashboard_ll_division.visibility = View.GONE
                            activity_main_dashboard_ll_subdivision.visibility = View.GONE
                            activity_main_dashboard_ll_section.visibility = View.GONE
                            activity_main_dashboard_ll_section_sp.visibility = View.VISIBLE
                            activity_main_dashboard_ll_subdivision_sp.visibility = View.VISIBLE
                            globalProgresss.visibility = View.VISIBLE
                            mIRegistrationPresenter!!.getSubDivisionList(str_div_id!!)
                        }

                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_subdivision.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_subdiv_id = ""
                        this@MainDashboard.setSectionAdapter(emptyList())
                    }
                    else
                    {
                        str_subdiv_id = subDivisionList!![i].id
                        // Subdivision id "0" works like the division case, one level lower:
                        // section becomes "0" and the typed subdivision and section rows are
                        // shown. The division row is left as it is.
                        if (str_subdiv_id=="0")
                        {
                            str_section_id="0"
                            activity_main_dashboard_ll_subdivision.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                            activity_main_dashboard_ll_section_sp.visibility = View.GONE
                        }
                        else
                        {
                            str_section_id=""

                            activity_main_dashboard_edt_subdivision.setText("")
                            activity_main_dashboard_edt_section.setText("")

                            activity_main_dashboard_ll_subdivision.visibility = View.GONE
                            activity_main_dashboard_ll_section.visibility = View.GONE
                            activity_main_dashboard_ll_section_sp.visibility = View.VISIBLE
                            globalProgresss.visibility = View.VISIBLE
                            // The section list is keyed by both the division and the subdivision
                            // id.
                            mIRegistrationPresenter!!.getSectionList(str_div_id!!, str_subdiv_id!!)
                        }


                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_section.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_section_id = ""
                    }
                    else
                    {
                        str_section_id = sectionList!![i].id
                        // Section id "0" shows the typed section row. Any other section clears and
                        // hides it.
                        if (str_section_id=="0")
                        {
                            activity_main_dashboard_ll_section.visibility = View.VISIBLE
                        }
                        else
                        {
                            activity_main_dashboard_edt_section.setText("")
                            activity_main_dashboard_ll_section.visibility = View.GONE
                        }
                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }

        activity_main_dashboard_sp_designation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, i: Int, l: Long) {
                try
                {
                    if (i == 0)
                    {
                        str_designation = ""
                    }
                    else
                    {
                        // The designation id comes from the list filled by the region reply,
                        // through setDesignationAdapter.
                        str_designation = designationList!![i].id

                    }
                }

                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        }




        //--fill the various fields from the saved preferences; empty fields stay editable
        if(ACU.MySP.getSPString(mContext, ACU.USER_NAME,"")=="")
        {
            activity_main_dashboard_edt_full_name.isEnabled =true
            activity_main_dashboard_edt_full_name.setTextColor(mContext!!.resources.getColor(R.color.color_red))

            if(is_focus)
            {
                activity_main_dashboard_edt_full_name.requestFocus()
                is_focus=false
            }
        }
        else
        {
            activity_main_dashboard_edt_full_name.setText(ACU.MySP.getSPString(mContext, ACU.USER_NAME,""))
            activity_main_dashboard_edt_full_name.isEnabled =false
            activity_main_dashboard_edt_full_name.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.MOBILE_NO,"")=="")
        {
            activity_main_dashboard_edt_mobile_number.isEnabled =true
            activity_main_dashboard_edt_mobile_number.setCompoundDrawables(mContext!!.resources.getDrawable(R.drawable.ic_mobile_red), null, null, null);
            activity_main_dashboard_edt_mobile_number.setTextColor(mContext!!.resources.getColor(R.color.color_red))

            if(is_focus)
            {
                activity_main_dashboard_edt_mobile_number.requestFocus()
                is_focus=false
            }
        }
        else
        {
            activity_main_dashboard_edt_mobile_number.setText(ACU.MySP.getSPString(mContext, ACU.MOBILE_NO,""))
            activity_main_dashboard_edt_mobile_number.isEnabled =false
            activity_main_dashboard_edt_mobile_number.setCompoundDrawables(mContext!!.resources.getDrawable(R.drawable.ic_call), null, null, null);
            activity_main_dashboard_edt_mobile_number.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.ADDRESS,"")=="")
        {
            activity_main_dashboard_edt_address.setTextColor(mContext!!.resources.getColor(R.color.color_red))
            activity_main_dashboard_txt_address.setTypeface(null, Typeface.BOLD)

            activity_main_dashboard_edt_address.isEnabled=true

            if(is_focus)
            {
                activity_main_dashboard_edt_address.requestFocus()
                is_focus=false
            }

        }
        else
        {
            activity_main_dashboard_edt_address.setText(ACU.MySP.getSPString(mContext, ACU.ADDRESS,""))
            activity_main_dashboard_txt_address.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_address.isEnabled=false
            activity_main_dashboard_edt_address.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.USER_EMAIL,"")=="")
        {
            activity_main_dashboard_edt_email_id.setTextColor(mContext!!.resources.getColor(R.color.color_red))
            activity_main_dashboard_txt_email_id.setTypeface(null, Typeface.BOLD)
            activity_main_dashboard_edt_email_id.isEnabled=true

            if(is_focus)
            {
                activity_main_dashboard_edt_email_id.requestFocus()
                is_focus=false
            }

        }
        else
        {
            activity_main_dashboard_edt_email_id.setText(ACU.MySP.getSPString(mContext, ACU.USER_EMAIL,""))
            activity_main_dashboard_txt_email_id.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_email_id.isEnabled=false
            activity_main_dashboard_edt_email_id.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.ADHAR_NO,"")=="")
        {
            activity_main_dashboard_edt_adhar_no.isEnabled=true
            activity_main_dashboard_txt_adhar_no.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_adhar_no.requestFocus()
                is_focus=false
            }

            activity_main_dashboard_edt_adhar_no.setTextColor(mContext!!.resources.getColor(R.color.color_red))

        }
        else
        {
            activity_main_dashboard_txt_adhar_no.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_adhar_no.setText(ACU.MySP.getSPString(mContext, ACU.ADHAR_NO,""))
            activity_main_dashboard_edt_adhar_no.isEnabled=false
            activity_main_dashboard_edt_adhar_no.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        // Prefills the district from preferences. A circle selection overwrites this text later.
        activity_main_dashboard_txt_district.setText(ACU.MySP.getSPString(mContext, ACU.DIST_NAME,""))

        if(ACU.MySP.getSPString(mContext, ACU.PLACE_OF_WORKING,"")=="")
        {
            activity_main_dashboard_edt_place_of_working.isEnabled=true
            activity_main_dashboard_txt_place_of_working.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_place_of_working.requestFocus()
                is_focus=false
            }

            activity_main_dashboard_edt_place_of_working.setTextColor(mContext!!.resources.getColor(R.color.color_red))

        }
        else
        {
            activity_main_dashboard_txt_place_of_working.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_place_of_working.setText(ACU.MySP.getSPString(mContext, ACU.PLACE_OF_WORKING,""))
            activity_main_dashboard_edt_place_of_working.isEnabled=false
            activity_main_dashboard_edt_place_of_working.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))

        }

        if(ACU.MySP.getSPString(mContext, ACU.EMPLOYEE_NUMBER,"")=="")
        {
            activity_main_dashboard_txt_employee_number.isEnabled=true
            activity_main_dashboard_txt_employee_number.setTypeface(null, Typeface.BOLD)

            if(is_focus)
            {
                activity_main_dashboard_edt_employee_number.requestFocus()
                is_focus=false
            }
            activity_main_dashboard_edt_employee_number.setTextColor(mContext!!.resources.getColor(R.color.color_red))
        }
        else
        {
            activity_main_dashboard_txt_employee_number.setTypeface(null, Typeface.NORMAL)
            activity_main_dashboard_edt_employee_number.setText(ACU.MySP.getSPString(mContext, ACU.EMPLOYEE_NUMBER,""))
            activity_main_dashboard_edt_employee_number.setTextColor(mContext!!.resources.getColor(R.color.fonts_color_dark_grey))
            activity_main_dashboard_edt_employee_number.isEnabled=false

        }

    }

    // An open drawer is closed first. Otherwise the default handling runs, which pops the fragment
    // back stack before it finishes the activity.
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
    // Handles the registration button, the bank banner and the villages field. The banner and the
    // field were registered in initUI.
    override fun onClick(v: View) {
        val id = v.id

        if (id == R.id.activity_main_dashboard_txt_registration) {
            // Only a form that passes validateInputs is sent. The reply arrives in
            // onRegistrationSuccess or onRegistrationError.
            if (validateInputs()) {
                LTU.LE("ELSE OF UPDATE BUTTON CLICK", "BUTTON CLICKED")

                mIDashboardPresenter!!.userRegistration(
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_full_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_address).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_mobile_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_email_id).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_adhar_no).text.toString(),
                    "",
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_holder_name).text.toString(),
                    "Saving",
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city).text.toString(),
                    ACU.MySP.getSPString(mContext!!, ACU.DIST_ID, "")!!, str_taluka_id,
                    // the stored village ids end with a separator, which is cut off here
                    str_village_id.trim().substring(0, str_village_id.trim().length - 1),
                    str_region_id!!,
                    str_zone_id!!, str_circle_id!!, str_div_id!!,
                    str_subdiv_id!!, str_section_id!!,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working).text.toString(),
                    str_designation!!,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_division).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision).text.toString(),
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_section).text.toString()
                )

            }
        } else if (id == R.id.activity_main_dashboard_txt_bank_details_marque) {
            // addToBackStack lets Back pop this fragment off the content container. The activity does not
            // finish on that press.
            supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activity_main_dashboard_fl_frame_layout, BankDetailsFragment.newInstance(), "bankdetails")
                .addToBackStack(null)
                .commit()

        } else if (id == R.id.activity_main_dashboard_edt_villages) {
            try {
                if (arrVillages!!.size > 0) {
                    dialogChooseVillagesCustom(arrVillages!!)
                } else

                    LTU.TOAST_L(mContext, resources.getString(R.string.txt_empty_list))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Checks each dashboard field in order; on the first invalid one it shows a message,
    // shakes the field and returns false.
    private fun validateInputs(): Boolean {

        // One shake animation is loaded and reused by whichever check fails first.
        val anim = AnimationUtils.loadAnimation(mContext, R.anim.shake)

        // The checks run top to bottom and stop at the first failure. With both region and taluka
        // unselected, only the region message appears.
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_region)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_region))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_region)!!.startAnimation(anim)
            return false
        }
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_zone))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone)!!.startAnimation(anim)
            return false
        }
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_circle))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle)!!.startAnimation(anim)
            return false
        }
        // The division spinner is checked while its own row is visible, and the typed division
        // below only while the manual-entry row (division "0") is shown.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_rl_division)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_division)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.select_div_error))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_division)!!.startAnimation(anim)
                return false
            }
        }
        // This row is visible only after division "0" is chosen, so a typed division name is
        // required only in that case.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_division)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.msg_enter_division_name))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_division)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
                return false
            }
        }

        // The subdivision spinner is required only while its row is visible, which the division
        // listener controls.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_subdivision_sp)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.select_sub_div_error))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision)!!.startAnimation(anim)
                return false
            }
        }
        // Shown for subdivision "0" or division "0". The typed subdivision name is then required.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_subdivision)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.msg_enter_subdivision_name))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_subdivision)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
                return false
            }
        }
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_section_sp)!!.visibility == View.VISIBLE) {
            if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_section)!!.selectedItemPosition == 0) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.select_sub_div_error))
                findViewById<Spinner>(R.id.activity_main_dashboard_sp_section)!!.startAnimation(anim)
                return false
            }
        }
        // Shown whenever some parent level chose "0", and also for section "0". The typed section
        // name is then required.
        if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_section)!!.visibility == View.VISIBLE) {
            if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!)) {
                LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.msg_enter_section_name))
                findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!.startAnimation(anim)
                findViewById<EditText>(R.id.activity_main_dashboard_edt_section)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
                return false
            }
        }


        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_taluka))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka)!!.startAnimation(anim)
            return false
        }
        // Checks the picked ids, not the field text. A village field locked and filled from
        // WORK_VILLAGES passes because str_village_id was reloaded with it.
        if (str_village_id.equals("")) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_villages))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_villages)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_villages)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
            return false
        }

        if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!)) {
            LTU.TIS(mContext, "MainDashboard", resources.getString(R.string.msg_empty_place_of_working))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_place_of_working)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
            return false
        }

        // A designation must be chosen from the list filled by the region reply.
        if (findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation)!!.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.err_select_designation))
            findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation)!!.startAnimation(anim)
            return false
        }
        if (VU.isEmpty(findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!)) {
            LTU.TIS(mContext, "MainDashboard", resources.getString(R.string.msg_empty_employee_no))
            findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!.startAnimation(anim)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_employee_number)!!.setHintTextColor(resources.getColor(R.color.colorRedError))
            return false
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_dashboard, menu)
        return true
    }

    // The toolbar's language item opens the same choice as the drawer toggle, shown as a dialog.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_language -> {
                languageDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Locale most recently applied by setLocale.
    private var myLocale: Locale? = null

    // Applies the language code to the current resources and calls onConfigurationChanged
    // directly. Every caller recreates the activity afterwards, so the screens inflate again with
    // the new strings.
    fun setLocale(lang: String) {
        val dm = resources.displayMetrics
        val conf = resources.configuration

        myLocale =  Locale(lang)
        conf.locale = myLocale

        resources.updateConfiguration(conf, dm)
        onConfigurationChanged(conf);
    }

    // Shows a centred dialog with a transparent background that highlights the current language,
    // read from SELECTED_LOCALE with "en" as default. Either button saves, applies and recreates,
    // which discards the dialog together with the activity.
    private fun languageDialog() {
        dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = layoutInflater.inflate(R.layout.dialog_language_selection, null)
        dialog!!.setContentView(v)
        dialog!!.setCanceledOnTouchOutside(true)
        val wmlp = dialog!!.window!!.attributes

        wmlp.gravity = Gravity.CENTER
        wmlp.x = 0
        wmlp.y = 0

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()

        val btn_english = dialog!!.findViewById<View>(R.id.dialog_lang_btn_english) as TextView
        val btn_marathi = dialog!!.findViewById<View>(R.id.dialog_lang_btn_marathi) as TextView
        val iv_close = dialog!!.findViewById<View>(R.id.dialog_lang_iv_close) as ImageView


        // Stored "mr" highlights the Marathi button. Any other value highlights English.
        if (MySP.getSPString(mContext, ACU.SELECTED_LOCALE, "en") == "mr") {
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

                MySP.setSPString(mContext, ACU.SELECTED_LOCALE, "en")
                setLocale("en")
                recreate()
            }
        })

        btn_marathi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_english.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_marathi.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_english.setTextColor(resources.getColor(R.color.colorTextYellow))
                btn_marathi.setTextColor(resources.getColor(R.color.colorPureWhite))

                MySP.setSPString(mContext, ACU.SELECTED_LOCALE, "mr")
                setLocale("mr")
                recreate()

            }
        })

        // Closing the dialog changes no setting.
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
            }
        })
    }

    // Confirmation dialog for logout, showing the text passed in.
    private fun logoutDialog(str_message: String) {
        dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = layoutInflater.inflate(R.layout.dialog_logout, null)
        dialog!!.setContentView(v)
        dialog!!.setCanceledOnTouchOutside(true)
        val wmlp = dialog!!.window!!.attributes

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
        // Confirming clears LOGIN_FLAG and deletes the scheme, site, survey-parameter, option and
        // submitted-survey tables, including any rows not yet uploaded. It then starts
        // LoginActivity and finishes this activity so Back cannot return to it.
        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                btn_yes.background = resources.getDrawable(R.drawable.roundborder_yellow_bold)
                btn_no.background = resources.getDrawable(R.drawable.roundborder_yellow_normal)
                btn_yes.setTextColor(resources.getColor(R.color.colorPureWhite))
                btn_no.setTextColor(resources.getColor(R.color.colorTextYellow))

                MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, false)

                // Clear all locally stored scheme and survey data before returning to login
                SugarRecord.deleteAll(Datum::class.java, null)
                SugarRecord.deleteAll(SiteDatum::class.java, null)
                SugarRecord.deleteAll(ParamDatum::class.java, null)
                SugarRecord.deleteAll(SurveyParam::class.java, null)
                SugarRecord.deleteAll(OptionKey::class.java, null)
                SugarRecord.deleteAll(SchemeParams::class.java, null)
                SugarRecord.deleteAll(SubmittedSurveyData::class.java, null)

                startActivity(Intent(this@MainDashboard, LoginActivity::class.java))
                finish()
            }
        })

        // Declining only restyles the buttons and closes the dialog.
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

    // Profile, upload and download are refused while IS_MISSING is "1", so an account still
    // registering cannot reach them. The drawer closes after any item, and returning true marks
    // the item as handled.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {

            // Shows the main layout again. Fragments already on the back stack are not popped.
            R.id.nav_home -> {
                val mainDash=findViewById<LinearLayout>(R.id.activity_main_dashboard_rl_main)
                mainDash.visibility= View.VISIBLE
            }

            R.id.nav_my_profile -> {

                if(MySP.getSPString(mContext, ACU.IS_MISSING, "") == "1") {
                    LTU.TOAST_L(mContext!!, resources.getString(R.string.no_internet))
                } else {
                    // Replacing the content container and adding to the back stack means Back returns to
                    // the previous content. Every fragment here uses the tag "registration".
                    supportFragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.activity_main_dashboard_fl_frame_layout, MyProfileFragment.newInstance(), "registration")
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
                        .replace(R.id.activity_main_dashboard_fl_frame_layout, UploadDataFragment.newInstance(), "registration")
                        .addToBackStack(null)
                        .commit()
                }
            }

            R.id.nav_download -> {
                if(MySP.getSPString(mContext, ACU.IS_MISSING, "") == "1") {
                    LTU.TOAST_L(mContext!!, resources.getString(R.string.no_internet))
                } else {

                    // SurveyRow rows with is_upload '0' block the download. onSchemeListSuccess
                    // deletes the whole submitted_survey_data table, so fetching now would lose
                    // work that was never uploaded.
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
                        alertDialog?.setCancelable(false)
                        alertDialog?.setNeutralButton(
                            resources.getString(R.string.ok),
                            DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
                        )
                        alertDialog?.show()
                    } else {
                        Utils.showProgress(mContext)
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
                    .replace(R.id.activity_main_dashboard_fl_frame_layout, SettingsFragment.newInstance(), "registration")
                    .addToBackStack(null)
                    .commit()
            }
            // The prompt wording depends on whether pending rows exist, because confirming deletes
            // them.
            R.id.nav_logout -> {
                workData = SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where is_upload='0'"
                )
                LTU.LE("MainDashboard", "@@size::" + workData!!.size)
                if(workData!!.size>0){
                    str_message=resources.getString(R.string.msg_logout_offline)
                }else{
                    str_message=resources.getString(R.string.msg_logout)
                }
                logoutDialog(str_message)
            }
        }

        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        mDrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // Among its members: the handler that refreshes the navigation header and banner,
    // the sales report callback, and the code that uploads saved survey data and
    // records the submit-work results.

    fun GetHandler() {

        // Replaced on every creation, so messages go to the newest instance. The no-argument
        // Handler uses the looper of the thread that creates it, which is the main thread here, so
        // the view updates run there.
        handlerRefresh = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)


                Log.v("handlerRefresh", "in handler")

                when (msg.what) {


                    // Code 3 turns the drawer item at index 2 black and hides the bank-details
                    // banner.
                    3 -> {
                        (findViewById<View>(R.id.nav_view) as NavigationView).setTextColorForMenuItems(
                            Color.BLACK
                        );

                        var txtMarqueMessage =
                            findViewById<View>(R.id.activity_main_dashboard_txt_bank_details_marque) as TextView
                        txtMarqueMessage.visibility = View.GONE;
                    }
                    // Code 2 reloads only the header picture, without the circular crop.
                    2 -> {
                        Utils.loadImage(
                            mContext!!,
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_PROFILE,
                                ""
                            ),
                            navHeader!!.findViewById<ImageView>(R.id.nav_header_dashboard_iv_profile)
                        )
                    }


                    // Code 1 rereads name, email and picture from preferences with the same
                    // defaults as initUI. Any other code is ignored.
                    1 -> try {
                        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_name).setText(
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_NAME,
                                "Guest"
                            )
                        );


                        navHeader!!.findViewById<TextView>(R.id.nav_header_dashboard_txt_email).setText(
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_EMAIL,
                                "-"
                            )
                        );

                        Utils.loadImageCircular(
                            mContext!!,
                            ACU.MySP.getSPString(
                                mContext,
                                ACU.USER_PROFILE,
                                ""
                            ),
                            navHeader!!.findViewById<ImageView>(R.id.nav_header_dashboard_iv_profile)
                        )


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }


    override fun onSaleReportSuccess(statusCode: Int, mSalesReportModel: SalesReportModel) {

        when (mSalesReportModel.result!!.status.equals("success")) {
            true -> {
            }
            false -> {
            }
        }
    }


    // Sends one pending row per call: the first row with is_upload '0'. Its id is kept in
    // upload_id and all its fields go to submitWork. onSubmitWorkSuccess marks the row and calls
    // this method again, so three pending rows mean three requests in sequence, each waiting for
    // the previous reply. The loop ends when none remain.
    private fun uploadDataToserver() {
        try {

            workData =
                SugarRecord.findWithQuery(
                    SubmittedSurveyData::class.java,
                    "SELECT * FROM submitted_survey_data where is_upload='0'"
                )
            LTU.LE("MainDashboard", "@@size::" + workData!!.size)

            if (workData!!.size > 0) {



                LTU.LE(
                    "MainDashboard",
                    "@@uploading::" + workData!!.get(0).getId()
                )
                upload_id = workData!!.get(0).getId()
                mISubmitWorkPresenter!!.submitWork(
                    workData!!.get(0).schemeId,
                    workData!!.get(0).siteId,
                    workData!!.get(0).districtId,
                    workData!!.get(0).surveyData,
                    workData!!.get(0).officerSign,
                    workData!!.get(0).officerName,
                    workData!!.get(0).benefSign,
                    workData!!.get(0).benefName,
                    workData!!.get(0).siteLatLong,
                    workData!!.get(0).siteAddress,
                    workData!!.get(0).photo1,
                    workData!!.get(0).photo2,
                    workData!!.get(0).photo3,
                    workData!!.get(0).photo4,
                    workData!!.get(0).photo5,
                    workData!!.get(0).photo6,
                    workData!!.get(0).verificationRemark,
                    workData!!.get(0).seName,
                    workData!!.get(0).seSign,
                    workData!!.get(0).photo1Landmark,
                    workData!!.get(0).photo2Landmark,
                    workData!!.get(0).photo3Landmark,
                    workData!!.get(0).verificationData,
                    workData!!.get(0).isNetworkAvail,
                    workData!!.get(0).networkSims,
                    workData!!.get(0).surveyStatus,
                    workData!!.get(0).benefRelation,
                    workData!!.get(0).surveyTime,
                    workData!!.get(0).discrepancy,
                    workData!!.get(0).reportType,
                    workData!!.get(0).isApprove,
                    workData!!.get(0).approveComment,
                    workData!!.get(0).uploadCopy,
                    workData!!.get(0).accuracy
                )


                LTU.LE(
                    "MainDashboard",
                    "@@uploading__::" + workData!!.get(0).getId()
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A reply of "success", the exact "Already data has been uploaded for this beneficiary", or
    // any status containing lowercase "already" marks the row as uploaded and moves on to the
    // next. For example, "Record already exists" counts as done. "Already done" matches neither
    // test, so the chain stops and that row stays pending.
    override fun onSubmitWorkSuccess(statusCode: Int, mSubmitWorkModel: SubmitWorkModel) {
        try {
            when (mSubmitWorkModel.result!!.status.equals("success")) {
                true -> {
                    // The row is looked up again by upload_id. If the query returns nothing,
                    // get(0) throws and the outer catch stops the chain.
                    workData =
                        SugarRecord.findWithQuery(
                            SubmittedSurveyData::class.java,
                            "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                        )
                    workData!!.get(0).isUpload = "1"
                    LTU.LE("MainDashboard", "@@updated::" + workData!!.get(0).save())
                    uploadDataToserver()
                }
                false -> {
                    when (mSubmitWorkModel.result!!.status.equals("Already data has been uploaded for this beneficiary") || mSubmitWorkModel.result!!.status!!.contains(
                            "already"
                        )
                    ) {
                        true -> {
                            workData =
                                SugarRecord.findWithQuery(
                                    SubmittedSurveyData::class.java,
                                    "SELECT * FROM submitted_survey_data where id=" + upload_id.toString()
                                )
                            workData!!.get(0).isUpload = "1"
                            LTU.LE("MainDashboard", "@@updated::" + workData!!.get(0).save())
                            uploadDataToserver()
                        }
                        false -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // On success it replaces the local data set. Thirteen tables are emptied, including
    // submitted_survey_data, and each scheme is saved with its sites, survey parameters, option
    // keys and work locations, all stamped with the scheme id. It then stops the progress
    // indicator and reloads the list.
    override fun onSchemeListSuccess(
        requestCode: Int,
        mSurveyListModel: SchemeListModel
    ) {
        try {
            if (mSurveyListModel.result?.status == "success") {

                SugarRecord.deleteAll(Datum::class.java, null)
                SugarRecord.deleteAll(SiteDatum::class.java, null)
                SugarRecord.deleteAll(ParamDatum::class.java, null)
                SugarRecord.deleteAll(SurveyParam::class.java, null)
                SugarRecord.deleteAll(OptionKey::class.java, null)
                SugarRecord.deleteAll(SchemeParams::class.java, null)
                SugarRecord.deleteAll(SubmittedSurveyData::class.java, null)
                SugarRecord.deleteAll(ParamDatum_::class.java, null)
                SugarRecord.deleteAll(SurveyDatum::class.java, null)
                SugarRecord.deleteAll(District::class.java, null)
                SugarRecord.deleteAll(Village::class.java, null)
                SugarRecord.deleteAll(Taluka::class.java, null)
                SugarRecord.deleteAll(Pada::class.java, null)

                // Each scheme is saved before its children, so the rows sharing its schemeId stay
                // consistent.
                for (data in mSurveyListModel.result!!.data!!) {
                    data.save()
                    // The scheme's sites go to site_info, stamped with its scheme id as the work locations are.
                    for (site in data.siteData.orEmpty()) { site.schemeId = data.schemeId; site.save() }

                    // An inner try, so a null parameter or option list skips only the remaining
                    // survey parameters of that scheme. Its work locations are still saved.
                    try {
                        for (surveyParam in data.surveyParam!!) {
                            surveyParam.schemeCateId = data.schemeId
                            surveyParam.save()
                            for (paramData in surveyParam.paramData!!) {
                                paramData.save()
                                for (key in paramData.optionKey!!) {
                                    key.save()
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



                    // All four work-location lists are read with !!. A null list throws out to the
                    // outer catch, which ends the loop for the remaining schemes.
                    for (district in data.workLocation!!.district!!) {
                        district.schemeId = data.schemeId
                        district.save()
                    }
                    for (taluka in data.workLocation!!.taluka!!) {
                        taluka.schemeId = data.schemeId
                        taluka.save()
                    }
                    for (village in data.workLocation!!.village!!) {
                        village.schemeId = data.schemeId
                        village.save()
                    }
                    for (pada in data.workLocation!!.pada!!) {
                        pada.schemeId = data.schemeId
                        pada.save()
                    }

                }
                Utils.stopProgress(mContext)
                setSchemeAdapter()
            } else {
                Utils.stopProgress(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Only stops the progress indicator. The locally stored schemes stay as they were.
    override fun onSchemeListError(requestCode: Int, mErrorModel: ErrorModel) {
        Utils.stopProgress(mContext)
    }

    // On success it replaces the District, Village, Taluka and WorkData tables with the reply. It
    // then scans the verification_data rows whose opt_type is '5' and downloads each referenced
    // file that is not yet in BASE_FOLDER_PATH.
    override fun onDistrictVillageListSuccess(
        requestCode: Int,
        mDistrictVillageListModel: DistrictVillageListModel
    ) {
        try {
            findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
            if (mDistrictVillageListModel.result?.status == "success") {
                try {
                    SugarRecord.deleteAll(District::class.java, null)
                    SugarRecord.deleteAll(com.garlaren.acquisition.model.dist_village_list.Village::class.java, null)
                    SugarRecord.deleteAll(Taluka::class.java, null)
                    SugarRecord.deleteAll(com.garlaren.acquisition.model.WorkData::class.java, null)
                    for (district in mDistrictVillageListModel.result!!.data!!.district!!) {
                        district.save()
                    }
                    for (taluka in mDistrictVillageListModel.result!!.data!!.taluka!!) {
                        taluka.save()
                    }
                    for (village in mDistrictVillageListModel.result!!.data!!.village!!) {
                        village.save()
                    }

                    val list = SugarRecord.findWithQuery(
                        com.garlaren.acquisition.model.scheme_list.ParamDatum_::class.java,
                        "select * from verification_data where opt_type='5'"
                    )
                    // Reset so that it lists only the files queued by this sync.
                    arrayImgs.clear()
                    // Download every stored file that is not yet present locally
                    for (i in 0 until list.size) {

                        var filename=""
                        LTU.LI("surveyReport", "file_path:" + list[i].paramValue);
                        try {
                            // pdfurl must be set before downloadPdf is called, because downloadPdf
                            // reads the field rather than a parameter.
                            pdfurl = list[i].paramValue!!
                            when {
                                // The file name is the last path segment. For "/files/docs/a.pdf"
                                // both branches give "a.pdf": java.nio Paths on API 26 and up, and
                                // the text after the last "/" on older versions.
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                                    val fileNamePath: Path = Paths.get(list[i].paramValue)
                                    filename = fileNamePath.fileName.toString()
                                    LTU.LI("MainDashboard", "initializeVideo _filename::$filename")
                                }
                                else -> {
                                    filename = pdfurl?.substring(list[i].paramValue?.lastIndexOf("/")!! + 1)!!
                                    LTU.LI("MainDashboard", "initializeVideo _elsefilename::$filename")
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        val file = File(AppConstants.BASE_FOLDER_PATH + filename)
                        val type = list[i].paramId

                        // An existing local file is skipped, so repeated syncs download only what
                        // is missing.
                        if (file.exists()) {

                            LTU.LI("MainDashboard", "already downloaded" + filename);
                        }
                        else {
                            downloadPdf(filename,type!!)
                        }


                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Utils.stopProgress(mContext)
            } else {
                LTU.TOAST_L(mContext, mDistrictVillageListModel.result?.msg)
                Utils.stopProgress(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the name to arrayImgs and starts an asynchronous download of pdfurl into
     * BASE_FOLDER_PATH under fileName. Completion stores that path as the verification_data param_value of paramId; a
     * failure deletes the partial file. There is no retry,
     * and a failed file is attempted again on the next sync because it does not exist locally.
     */
    fun downloadPdf(fileName: String, paramId: String) {
        arrayImgs.add(fileName)
        LTU.LI("MainDashboard", "pdfUrl"+pdfurl)

        // The URL is handed to the downloader when this call is made, so the next loop iteration
        // overwriting pdfurl does not change downloads already queued.
        PRDownloader.download(pdfurl, AppConstants.BASE_FOLDER_PATH, fileName)
            .build().setOnStartOrResumeListener(OnStartOrResumeListener { })
            .setOnPauseListener(OnPauseListener { })
            .setOnCancelListener(OnCancelListener { })
            .setOnProgressListener(OnProgressListener { })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    LTU.LI("MainDashboard", "downloaded $fileName for $paramId")
                    DownloadPdfDownloadListener(paramId, fileName).onDownloadComplete() // stores the local path
                }

                override fun onError(error: Error?) {
                    LTU.LI("MainDashboard", "download failed $fileName for $paramId")
                    DownloadPdfDownloadListener(paramId, fileName).onError(error)
                }
            })

    }
    // Shows the server message and stops the progress indicator.
    override fun onDistrictVillageListError(
        requestCode: Int,
        mErrorModel: ErrorModel
    ) {
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            Utils.stopProgress(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A user marked active ("Y") is saved as active, shown the scheme list from the local tables
    // and sent a fresh scheme-details request, whose reply reloads the list again. Any other
    // value, including a missing one, is saved as "N" and leaves the registration form visible.
    override fun onActiveStatusSuccess(
       requestCode: Int,
       mUserActiveStatusModel: UserActiveStatusModel,
   ) {
       try {
           if (mUserActiveStatusModel.result?.status == "success") {
               try {
                   if (mUserActiveStatusModel.result?.data?.isActive
                           .equals("Y") ) {

                       Utils.showProgress(mContext)
                       mISubmitWorkPresenter!!.getSchemeDetails(ACU.MySP.getSPString(mContext, ACU.USER_ID, ""))
                       ACU.MySP.setSPString(mContext, ACU.USER_ACTIVE, "Y")
                       findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility = View.VISIBLE
                       findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility = View.GONE
                       findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.GONE
                       findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.GONE
                       findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text =mContext!!.resources.getString(R.string.no_data_for_syncing)

                       setSchemeAdapter()
                   }
                   else{
                       ACU.MySP.setSPString(mContext, ACU.USER_ACTIVE, "N")
                       findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility = View.VISIBLE
                   }

               } catch (e: Exception) {
                   e.printStackTrace()
               }
           }
       } catch (e: Exception) {
           e.printStackTrace()
       }

    }

    override fun onActiveStatusError(
        requestCode: Int,
        mErrorModel: ErrorModel
    ) {
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
           Utils.stopProgress(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Hides the global progress bar and keeps the new village list. Resetting is_same makes the
    // next village dialog clear the earlier picks, which belonged to the old list.
    override fun onGetVillagesSuccess(
        requestCode: Int,
        mVillageListModel: VillageListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE

        if (mVillageListModel.result!!.status==("success")) {
            try {
                is_same = false
                arrVillages = mVillageListModel.result!!.data as MutableList<com.garlaren.acquisition.model.village_list.Datum>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mVillageListModel.result?.msg)
        }
    }


    override fun onCircleListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the circle spinner from a successful reply. A failure shows the server message and
    // leaves the spinner unchanged.
    override fun onCircleListSuccess(requestCode: Int, mCircleListModel: CircleListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mCircleListModel.result!!.status.equals("success")) {
            try {
                setCircleAdapter(mCircleListModel.result!!.data)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mCircleListModel.result?.msg)
        }
    }

    override fun onZoneListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the zone spinner from a successful reply.
    override fun onZoneListSuccess(requestCode: Int, mZoneListModel: ZoneListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mZoneListModel.result!!.status.equals("success")) {
            try {
                setZoneAdapter(mZoneListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mZoneListModel.result?.msg)
        }
    }

    override fun onRegionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // One reply carries both regions and designations. They are filled in separate try blocks, so
    // a missing designation list does not stop the region spinner from filling.
    override fun onRegionListSuccess(requestCode: Int, mRegionListModel: RegionListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mRegionListModel.result!!.status.equals("success")) {
            try {
                setRegionAdapter(mRegionListModel.result!!.data!!.region!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                setDesignationAdapter(mRegionListModel.result!!.data!!.designation)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mRegionListModel.result?.msg)
        }
    }

    override fun onDivisionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the division spinner. The request comes from onTalukaListSuccess, not from a spinner
    // listener.
    override fun onDivisionListSuccess(
        requestCode: Int,
        mDivisionListModel: DivisionListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mDivisionListModel.result!!.status.equals("success")) {
            try {
                setDivisionAdapter(mDivisionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mDivisionListModel.result?.msg)
        }
    }

    override fun onSubDivisionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the subdivision spinner. The request comes from the division listener.
    override fun onSubDivisionListSuccess(
        requestCode: Int,
        mSubdivisionListModel: SubdivisionListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mSubdivisionListModel.result!!.status.equals("success")) {
            try {
                setSubDivisionAdapter(mSubdivisionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mSubdivisionListModel.result?.msg)
        }
    }

    override fun onSectionListError(requestCode: Int, mErrorModel: ErrorModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fills the section spinner. The request comes from the subdivision listener.
    override fun onSectionListSuccess(requestCode: Int, mSectionListModel: SectionListModel) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
        if (mSectionListModel.result!!.status.equals("success")) {
            try {
                setSectionAdapter(mSectionListModel.result!!.data!!)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            LTU.TOAST_L(mContext, mSectionListModel.result?.msg)
        }
    }

    // Only a "success" reply is acted on. Its data is split on "-" into version code, force-update
    // flag, maintenance flag and logout flag. For example, "12-1-0-0" gives 12, 1, 0, 0. Fewer
    // than four parts, or a part that is not a number, throws inside the try, and no prompt is
    // shown.
    override fun onForceUpdateSuccess(requestCode: Int,mForceUpdateModel: ForceUpdateModel) {
        if (mForceUpdateModel.result!!.status.equals("success")) {
            try {
                // version data is a "-"-separated list of four integers
                val splitArray= mForceUpdateModel.result?.data?.split("-")
                val versionCode=splitArray!![0].toInt()
                val forceUpdate=splitArray!![1].toInt()
                val maintenance=splitArray!![2].toInt()
                val logout=splitArray!![3].toInt()
                VersionUpdateConfirmation(versionCode,forceUpdate,maintenance,logout)
            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }

    /* Benificiary Details =========== start view ==================*/
    override fun onRegistrationSuccess(reqID: Int, mRegistrationModel: RegistrationModel) {
        // After a successful registration the form is swapped for the scheme list and scheme
        // details are requested. IS_MISSING is set to "0", so the next launch takes the
        // scheme-list branch of initUI. The entered values are written to preferences so the form
        // comes back prefilled and locked.
        if (mRegistrationModel.result!!.status == "success") {
            try {
                LTU.TOAST_L(mContext, mRegistrationModel.result!!.msg)
                findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.GONE
                findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility = View.GONE
                findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme).text =
                    mContext!!.resources.getString(R.string.benificiaries_list)
                setSchemeAdapter()
                mISubmitWorkPresenter!!.getSchemeDetails(
                    MySP.getSPString(
                        mContext,
                        ACU.USER_ID,
                        ""
                    )
                )
                MySP.setSPString(mContext, ACU.IS_MISSING, "0")
                MySP.setSPString(
                    mContext, ACU.USER_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_full_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ADDRESS,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_address)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.MOBILE_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_mobile_number)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.USER_EMAIL,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_email_id)!!.text.toString()
                )
                // The saved taluka and village ids let the taluka listener lock the village field
                // on a later visit. WORK_VILLAGES keeps the trailing comma of str_village_id.
                MySP.setSPString(
                    mContext, ACU.TALUKA, str_taluka_id
                )
                MySP.setSPString(
                    mContext, ACU.ADHAR_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_adhar_no)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ACC_NO,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_number)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ACC_HOLDER_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_account_holder_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.ACC_TYPE,
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_account_type)!!.selectedItem.toString()
                )
                MySP.setSPString(
                    mContext, ACU.IFSC_CODE,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BANK_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.MICR_CODE,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BRANCH_NAME,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.BRANCH_CITY,
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city)!!.text.toString()
                )
                MySP.setSPString(
                    mContext, ACU.WORK_VILLAGES, str_village_id
                )

                // The account number was just saved from the form. If it was left empty, the bank
                // banner and the drawer item colour prompt the user for bank details.
                if (MySP.getSPString(mContext, ACU.ACC_NO, "") == "") {
                    findViewById<NavigationView>(R.id.nav_view)!!.setTextColorForMenuItems(Color.BLACK)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_bank_details_marque)!!.visibility =
                        View.VISIBLE
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            LTU.TOAST_L(mContext, mRegistrationModel.result!!.msg)
        }
    }

    // Shows the server message and keeps the form as entered, so the user can correct it and
    // submit again.
    override fun onRegistrationError(reqID: Int, mErrorModel: ErrorModel) {
        try {
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /* Benificiary Details =========== Finish view ==================*/

    /* Bank Details =========== start view ==================*/
    override fun onBankDetailsSuccess(reqId: Int, mRegistrationModel: BankDetailsModel) {
        // Fills bank name, branch, city and MICR from the IFSC lookup, then hides the keyboard.
        try {
            LTU.LE("MainDashboard", "" + mRegistrationModel.BANK)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_bank_name).setText(mRegistrationModel.BANK)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_name).setText(mRegistrationModel.BRANCH)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_branch_city).setText(mRegistrationModel.CITY)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_micr_code).setText(mRegistrationModel.MICR)
            Utils.hideKeyboard(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Any lookup failure shows the invalid-IFSC message, shakes the IFSC field and reddens its
    // hint.
    override fun onBankDetailsError(reqId: Int, mErrorModel: String) {
        try {
            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
            LTU.LE("MainDashboard", "error:$mErrorModel")
            LTU.TIS(
                mContext,
                "MainDashboard",
                resources.getString(R.string.msg_invalid_ifsc)
            )
            findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!.startAnimation(animShake)
            findViewById<EditText>(R.id.activity_main_dashboard_edt_ifsc_code)!!
                .setHintTextColor(resources.getColor(R.color.colorRedError))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /* Bank Details =========== Finish view ==========v========*/

    override fun onDistrictSuccess(id: Int, mDistrictListModel: DistrictListModel) {
        TODO("Not yet implemented")
    }

    override fun onDistrictError(id: Int, mErrorModel: ErrorModel) {
        TODO("Not yet implemented")
    }

    /** Taluka List **/
    override fun onTalukaListSuccess(id: Int, mTalukaListModel: TalukaListModel) {
        // A successful reply fills the taluka spinner and empties the village list, so the picker
        // cannot offer villages of the previous taluka.
        if (mTalukaListModel.result!!.status == "success") {
            try {
                setTalukaAdapter(mTalukaListModel.result!!.data!!)
                arrVillages!!.clear()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            LTU.TOAST_L(mContext, mTalukaListModel.result?.msg)
        }

        // This runs after both the success and the failure branch, so every taluka response shows
        // the global progress bar and requests the division list. str_circle_id must already be
        // set, or the !! throws here.
        findViewById<ProgressBar>(R.id.globalProgresss)!!.visibility = View.VISIBLE
        mIRegistrationPresenter!!.getDivisionList(str_circle_id!!)

    }

    // A failed taluka request leaves only the placeholder. Unlike the success path, no division
    // request follows.
    override fun onTalukaListError(id: Int, mErrorModel: ErrorModel) {
        try {
            LTU.LE("MainDashboard", "error:" + mErrorModel.result?.msg)
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
            setTalukaAdapter(emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Opens the tapped scheme on top of the dashboard. The fragment is added, not replaced, and
    // put on the back stack, so Back returns to the list. Both branches save the scheme name and
    // id to preferences. The VERIFICATION_ACQUISITION value picks LinemanWorkFragment or
    // SurveyReportFragment.
    override fun onClickView(position: Int) {
        if (MySP.getSPString(mContext, ACU.VERIFICATION_ACQUISITION, "").equals("verification")) {
            val b = Bundle()
            val menuFragment = LinemanWorkFragment()
            b.putString("scheme_id", schemeList!![position].schemeId)
            b.putString("scheme_name", schemeList!![position].schemeName)
            b.putString("scheme_type", schemeList!![position].schemeType)
            MySP.setSPString(mContext, ACU.SCHEME_NAME, schemeList!![position].schemeName)
            MySP.setSPString(mContext, ACU.SELECTED_SCHEME_ID, schemeList!![position].schemeId)
            menuFragment.arguments = b
            (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                .add(R.id.activity_main_dashboard_fl_frame_layout, menuFragment).addToBackStack(null).commit()
        }else{
            Utils.showProgress(mContext)
            val b = Bundle()
            val menuFragment = SurveyReportFragment()
            b.putString("scheme_id", schemeList!![position].schemeId)
            b.putString("user_type", "new")
            MySP.setSPString(mContext, ACU.SCHEME_NAME, schemeList!![position].schemeName)
            MySP.setSPString(mContext, ACU.SELECTED_SCHEME_ID, schemeList!![position].schemeId)
            menuFragment.arguments = b
            (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                .add(R.id.activity_main_dashboard_fl_frame_layout, menuFragment).addToBackStack(null).commit()

              }

    }

    // Creates the image folder under external storage if it is missing. Failures are only printed.
    private fun createDir() {
        try {
            val dir =
                File(Environment.getExternalStorageDirectory().toString() + "/RMS_Survey/Benf_images/")
            if (!dir.exists()) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Forwards permission results to any SurveyReportFragment or MyProfileFragment in the fragment
    // manager.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is SurveyReportFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            } else if (fragment is MyProfileFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    // After the default handling, forwards the result to any MyProfileFragment.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is MyProfileFragment)
                fragment.onActivityResult(requestCode, resultCode, data)
        }
    }


    // Shows the multi-select village list. The first opening after a new village list clears the
    // previous name and id strings, and later openings keep them, because the ticks live in the
    // arrVillages rows.
    private fun dialogChooseVillagesCustom(arr_villages: MutableList<com.garlaren.acquisition.model.village_list.Datum>) {
        if (!is_same) {
            str_villages = ""
            str_village_id = ""
        }
        is_same = true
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

        // Built from the arrVillages field, the same list onCheckChange updates, so ticks and the
        // id strings stay in step.
        mMultiVillageChooseAdapter = MultiVillageChooseActivityAdapter(this, arrVillages!!)
        rv_village_selection.layoutManager = LinearLayoutManager(mContext)
        rv_village_selection.adapter = mMultiVillageChooseAdapter
        rv_village_selection.visibility = View.VISIBLE

        mMultiVillageChooseAdapter!!.notifyDataSetChanged()

        // Writes the picked names without the trailing comma, so "Alpha,Beta," is shown as
        // "Alpha,Beta". With nothing picked the substring throws, the catch swallows it, and the
        // dialog stays open.
        btn_village_selection_ok!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    LTU.LE("MainDashboard", "villages::" + str_villages)
                    findViewById<EditText>(R.id.activity_main_dashboard_edt_villages).setText(str_villages!!.trim { it <= ' ' }.substring(0, str_villages!!.trim { it <= ' ' }.length - 1))
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        // Cancel and close only dismiss the dialog. Picks already made through onCheckChange stay
        // in the id and name strings.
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
        // maintenance == 1 is checked first and wins over everything else. The update prompt comes
        // next, and logout is considered only when neither applies.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionCode
            // The maintenance dialog cannot be cancelled. Its only button closes the activity.
            if (maintenance == 1) {
                val textToShow: String = mContext?.resources!!.getString(R.string.version_force_close_confirm)
                val whatHeading: String = mContext?.resources!!.getString(R.string.title_close_maintainance)
                val dialog = AlertDialog.Builder(mContext)
                dialog.setMessage(textToShow)
                dialog.setTitle(whatHeading)
                dialog.setCancelable(false)
                dialog.setPositiveButton("CLOSE",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            finish()
                        })
                dialog.create().show()
            } else if (forceUpdate != 0 && versionCode > version) {
                //Version update
                val negativeButtonText: String
                val textToShow: String
                // Example with installed version 10: "12-2-0-0" gives the forced prompt with
                // CLOSE, "12-1-0-0" gives LATER, and "9-2-0-1" skips the prompt because 9 is not
                // above 10 and goes on to the logout check.
                if (forceUpdate == 2) {
                    negativeButtonText = "CLOSE"
                    textToShow = mContext?.resources!!.getString(R.string.version_force_update_confirm)
                } else {
                    negativeButtonText = "LATER"
                    textToShow = mContext?.resources!!.getString(R.string.version_update_confirm)
                }
                val whatHeading: String = mContext?.resources!!.getString(R.string.title_new_update)

                val dialog = AlertDialog.Builder(mContext)
                dialog.setMessage(textToShow)
                dialog.setTitle(whatHeading)
                dialog.setCancelable(false)
                // UPDATE opens the store page and finishes the activity, whatever the flag.
                dialog.setPositiveButton("UPDATE",
                        DialogInterface.OnClickListener { dialog, which ->
                            startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.garlaren.joint_analysis")))
                            dialog?.dismiss()
                            finish()
                        })

                // With flag 2 the negative button also finishes the activity. For any other value
                // it only dismisses the dialog.
                dialog.setNegativeButton(negativeButtonText,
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
                // The logout flag is applied only while the registration form is hidden, so a user
                // still completing the profile is not signed out. The same seven tables as in
                // logoutDialog are cleared.
                if (findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration).visibility == View.GONE) {
                    ACU.MySP.setSPBoolean(mContext, ACU.LOGIN_FLAG, false)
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

    // The selection is stored as a string ("1" or "0") on the row, and the adapter is refreshed
    // from the same list. Selecting a village whose isWatersheds is "1" also shows a notice.
    override fun onCheckChange(position: Int, selected: Int) {
        arrVillages!![position].isSelected = "" + selected
        mMultiVillageChooseAdapter.updateData(arrVillages!!)
        mMultiVillageChooseAdapter.notifyDataSetChanged()

        if (arrVillages!![position].isWatersheds.equals("1", ignoreCase = false) && selected == 1) {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(resources.getString(R.string.msg_activate_watershed)).setCancelable(false).setNeutralButton(resources.getString(R.string.txt_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            builder.show()
        }

        // Selecting appends "name," and "id,". Picking ids 12 and then 15 gives "12,15,".
        // Deselecting removes the matching "name," and "id," text from the strings.
        if (selected == 1) {
            str_villages = str_villages.toString() + "" + arrVillages!![position].village + ","
            str_village_id = str_village_id.toString() + "" + arrVillages!![position].villageId + ","
        } else {
            str_villages = str_villages?.replace(("" + arrVillages!![position].village + ","), "")
            str_village_id = str_village_id.replace(("" + arrVillages!![position].villageId + ","), "")
        }
        LTU.LE("MainDashboard", "villages::dd:" + str_villages)
    }

    // Dashboard activity. Holds the spinner setup for the taluka, region, zone, circle and
    // division selectors: each fills its list, binds it to its spinner and restores the saved choice.

    private fun setTalukaAdapter(datumList: List<com.garlaren.acquisition.model.taluka_list.Datum>?) {
        talukaList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.taluka_list.Datum()
        defaultDatum.talukaId = "0"
        defaultDatum.taluka = mContext!!.resources.getString(R.string.sp_select_taluka)
        talukaList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                talukaList!!.add(datumList[i])
            }
        }

        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.taluka_list.Datum> =
            ArrayAdapter<com.garlaren.acquisition.model.taluka_list.Datum>(
                mContext!!, android.R.layout.simple_spinner_item, talukaList!!
            )
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).adapter = dataAdapter

        // No saved taluka, or "0": the label is bolded to prompt a choice. Otherwise the matching
        // entry is selected and the spinner is locked with its background removed. If nothing
        // matches, the last non-matching pass leaves it enabled and bold.
        if (ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == "" || ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..talukaList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.TALUKA, "") == talukaList!![i].talukaId) {
                    // Selecting the saved entry fires the taluka listener, which starts the
                    // village request for it.
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).setSelection(i)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.NORMAL)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).background = null
                    break
                } else {
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_taluka).setTypeface(null, Typeface.BOLD)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_taluka).isEnabled = true
                }
            }
        }
    }

    // Same placeholder-and-restore pattern for regions, keyed by ACU.REGION_ID. Restoring a saved
    // region fires the region listener, which continues the cascade to zones.
    private fun setRegionAdapter(datumList: List<Region>?) {
        regionList!!.clear()
        var defaultDatum = Region()
        defaultDatum.id = "0"
        defaultDatum.region = mContext!!.resources.getString(R.string.select_region)
        regionList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                regionList!!.add(datumList[i])
            }
        }

        val dataAdapter: ArrayAdapter<Region> =
            ArrayAdapter<Region>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                regionList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..regionList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.REGION_ID, "") == regionList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).isEnabled = false
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.NORMAL)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).background = null
                    break
                } else {
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_region).setTypeface(null, Typeface.BOLD)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_region).isEnabled = true
                }
            }
        }
    }

    // Zones, keyed by ACU.ZONE_ID. The region listener passes emptyList() here to keep only the
    // placeholder.
    private fun setZoneAdapter(datumList: List<com.garlaren.acquisition.model.zone_list.Datum>?) {
        zoneList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.zone_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.zone = mContext!!.resources.getString(R.string.select_zone)
        zoneList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                zoneList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.zone_list.Datum> =
            ArrayAdapter<com.garlaren.acquisition.model.zone_list.Datum>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                zoneList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..zoneList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.ZONE_ID, "") == zoneList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_zone).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_zone).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    // Circles, keyed by ACU.CIRCLE_ID. A restored circle sets the district and starts the taluka
    // request through its listener.
    private fun setCircleAdapter(datumList: List<com.garlaren.acquisition.model.circle_list.Datum>?) {
        circleList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.circle_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.circleName = mContext!!.resources.getString(R.string.select_circle)
        circleList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                circleList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.circle_list.Datum> =
            ArrayAdapter<com.garlaren.acquisition.model.circle_list.Datum>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                circleList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..circleList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.CIRCLE_ID, "") == circleList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_circle).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_circle).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    // Divisions, keyed by ACU.DIVISION_ID. The circle listener passes emptyList() when its
    // placeholder is chosen.
    private fun setDivisionAdapter(datumList: List<com.garlaren.acquisition.model.division_list.Datum>?) {
        divisionList!!.clear()
        var defaultDatum = com.garlaren.acquisition.model.division_list.Datum()
        defaultDatum.id = "0"
        defaultDatum.divisionName = mContext!!.resources.getString(R.string.select_division)
        divisionList!!.add(defaultDatum)
        if (datumList!!.isNotEmpty()) {
            for (i in 0..datumList.size - 1) {
                divisionList!!.add(datumList[i])
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.division_list.Datum> =
            ArrayAdapter<com.garlaren.acquisition.model.division_list.Datum>(
                mContext!!,
                android.R.layout.simple_spinner_item,
                divisionList!!
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).adapter = dataAdapter
        if (ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == "" || ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == "0") {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.BOLD)
        } else {
            for (i in 0..divisionList!!.size - 1) {
                if (ACU.MySP.getSPString(mContext, ACU.DIVISION_ID, "") == divisionList!!.get(i).id) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).isEnabled = false
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_division).isEnabled = true
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_division).setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

    // Fills the subdivision spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved subdivision, if one is stored.
    private fun setSubDivisionAdapter(list: List<com.garlaren.acquisition.model.subdivision_list.Datum>?) {
        // Same steps as the other spinners. The saved id is SUB_DIVISION_ID, and when no
        // subdivision is saved the label is bolded.
        subDivisionList!!.clear()
        val datum = com.garlaren.acquisition.model.subdivision_list.Datum()
        datum.id = "0"
        datum.subdivision = mContext!!.getResources().getString(R.string.select_sub_division)
        subDivisionList!!.add(datum)
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                subDivisionList!!.add(list.get(i))
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.subdivision_list.Datum> = ArrayAdapter<com.garlaren.acquisition.model.subdivision_list.Datum>(mContext!!, android.R.layout.simple_spinner_item, subDivisionList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setAdapter(dataAdapter)

        if (!ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals("0")) {
            for (i in 0 until subDivisionList!!.size) {
                if (ACU.MySP.getSPString(mContext, ACU.SUB_DIVISION_ID, "").equals(subDivisionList!!.get(i).id)) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_subdivision).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_subdivision).setTypeface(null, Typeface.BOLD)
        }
    }

    // Fills the section spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved section, if one is stored.
    private fun setSectionAdapter(list: List<com.garlaren.acquisition.model.section_list.Datum>?) {
        // The saved id is SECTION_ID. The subdivision listener passes emptyList() when its
        // placeholder is chosen.
        sectionList!!.clear()
        val datum = com.garlaren.acquisition.model.section_list.Datum()
        datum.id = "0"
        datum.sectionName = mContext!!.getResources().getString(R.string.select_section)
        sectionList!!.add(datum)
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                sectionList!!.add(list.get(i))
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.section_list.Datum> = ArrayAdapter<com.garlaren.acquisition.model.section_list.Datum>(mContext!!, android.R.layout.simple_spinner_item, sectionList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setAdapter(dataAdapter)

        if (!ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals("0")) {
            for (i in 0 until sectionList!!.size) {
                if (ACU.MySP.getSPString(mContext, ACU.SECTION_ID, "").equals(sectionList!!.get(i).id)) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_section).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_section).setTypeface(null, Typeface.BOLD)
        }
    }

    // Fills the designation spinner with a placeholder entry followed by the given list and
    // locks the spinner on the saved designation, if one is stored.
    private fun setDesignationAdapter(list: List<com.garlaren.acquisition.model.region_list.Designation>?) {
        // Called only from onRegionListSuccess. The saved id is DESIGNATION_ID.
        designationList!!.clear()
        val designation = com.garlaren.acquisition.model.region_list.Designation()
        designation.id = "0"
        designation.designation = mContext!!.getResources().getString(R.string.select_designation)
        designationList!!.add(designation)
        if (list!!.size > 0) {
            for (i in 0 until list.size) {
                designationList!!.add(list.get(i))
            }
        }
        val dataAdapter: ArrayAdapter<com.garlaren.acquisition.model.region_list.Designation> = ArrayAdapter<com.garlaren.acquisition.model.region_list.Designation>(mContext!!, android.R.layout.simple_spinner_item, designationList!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setAdapter(dataAdapter)
        if (!ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals("") && !ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals("0")) {
            for (i in 0 until designationList!!.size) {
                if (ACU.MySP.getSPString(mContext, ACU.DESIGNATION_ID, "").equals(designationList!!.get(i).id)) {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setSelection(i)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setEnabled(false)
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).background = null
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.NORMAL)
                    break
                } else {
                    findViewById<Spinner>(R.id.activity_main_dashboard_sp_designation).setEnabled(true)
                    findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.BOLD)
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_dashboard_txt_designation).setTypeface(null, Typeface.BOLD)
        }
    }




    override fun onGetVillagesError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onUpdatePadaSuccess(i: Int, mUpdatePadaModel: com.garlaren.acquisition.model.update_pada.UpdatePadaModel) {
    }

    override fun onUpdatePadaError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onForceUpdateError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }


    override fun onSaleReportError(i: Int, errorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onVerifyEmpNoSuccess(i: Int, mVerifyEmpNumberModel: com.garlaren.acquisition.model.verify_employee_number.VerifyEmpNumberModel) {
    }

    override fun onVerifyEmpNoError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

    override fun onSubmitWorkError(i: Int, mErrorModel: com.garlaren.acquisition.model.error.ErrorModel) {
    }

}
