package com.garlaren.acquisition.view.activity

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.DashboardPresenterImpl
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.registration.RegistrationPresenterImpl
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.region_list.Designation
import com.garlaren.acquisition.model.region_list.Region
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.orm.SugarRecord
import kotlinx.android.synthetic.main.activity_main_dashboard.*
import java.io.File
import java.util.Locale

class MainDashboard : AppCompatActivity(), IDashboardView, View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener,
    IRegistrationView, ISubmitWorkView {


    /**
     * This is null until onCreate assigns the activity itself, so calls using mContext!! must come
     * after that.
     */
    internal var mContext: Context? = null
    private var mIDashboardPresenter: DashboardPresenterImpl? = null
    var dialog: Dialog? = null
    private var mSchemeListAdapter: SchemeListAdapter? = null
    private var mMultiVillageChooseAdapter: MultiVillageChooseActivityAdapter? = null
    var schemeList: List<Datum>? = null

    private var str_village_id = ""
    private var str_taluka_id = ""
    private var str_district_id = ""
    private var str_district_name = ""
    var str_message = ""
    private var str_villages = ""
    private var from = ""
    private var not_type = ""
    private var is_same = false


    var is_focus = true
    var upload_id: Long? = null
    private var mIRegistrationPresenter: RegistrationPresenterImpl? = null
    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null
    private var navHeader: View? = null
    private var myLocale: Locale? = null
    private var workData: List<SubmittedSurveyData>? = null
    private val STORAGE_CODE = 100
    private var talukaListArray = emptyList<com.garlaren.acquisition.model.taluka_list.Datum>().toMutableList()
    private var arrVillages = emptyList<com.garlaren.acquisition.model.village_list.Datum>().toMutableList()
    private var pdfurl = ""
    private var arrayImgs: List<String> = ArrayList()
    private var str_resion_name = ""
    private var str_zone_name = ""
    private var str_circle_name = ""
    private var str_div_name = ""
    private var str_subdiv_name = ""
    private var str_section_name = ""
    private var str_place_of_working = ""
    private var str_designation = ""
    private var str_employee_number = ""
    private var districtList = emptyList<com.garlaren.acquisition.model.get_district.Datum>().toMutableList()
    private var talukaList = emptyList<com.garlaren.acquisition.model.taluka_list.Datum>().toMutableList()
    private var regionList = emptyList<Region>().toMutableList()
    private var zoneList = emptyList<com.garlaren.acquisition.model.zone_list.Datum>().toMutableList()
    private var circleList = emptyList<com.garlaren.acquisition.model.circle_list.Datum>().toMutableList()
    private var designationList = emptyList<Designation>().toMutableList()
    private var divisionList = emptyList<com.garlaren.acquisition.model.division_list.Datum>().toMutableList()
    private var subDivisionList = emptyList<com.garlaren.acquisition.model.subdivision_list.Datum>().toMutableList()
    private var sectionList = emptyList<com.garlaren.acquisition.model.section_list.Datum>().toMutableList()
    private var villageList = emptyList<com.garlaren.acquisition.model.get_district.Datum>().toMutableList()

    companion object {
        // Reading this before it is assigned throws UninitializedPropertyAccessException.
        lateinit var handlerRefresh: Handler
    }

    /**
     * Every checked drawer item is cleared on return, so a previously chosen entry does not stay
     * highlighted.
     */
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

    private fun setSchemeAdapter() {
        try {
            // The whole schemes table is reread and a new adapter is built on every call. The list
            // shown always reflects the current database rows.
            schemeList = SugarRecord.findWithQuery(Datum::class.java, "SELECT * FROM schemes")

            mSchemeListAdapter = SchemeListAdapter(this, schemeList)
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.layoutManager =
                LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.adapter = mSchemeListAdapter
            mSchemeListAdapter!!.notifyDataSetChanged()

            // With no rows, the logo and the "no schemes" text become visible in place of the
            // empty list.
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


    private fun getIntentData() {
        try {
            // When extras exist but a key is absent, getString returns null and toString() turns
            // it into the text "null", so the field is not empty. Only missing extras make the !!
            // throw, and then the catch resets both fields to "".
            from = intent.extras!!.getString("from").toString()
            not_type = intent.extras!!.getString("not_type").toString()

        } catch (e: Exception) {
            e.printStackTrace()
            from = ""
            not_type = ""
        }
        LTU.LE("MainDashboard", "not_type::" + not_type)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view property such as toolbar is read, or
        // those lookups find nothing.
        setContentView(R.layout.activity_main_dashboard)
        mContext = this
        mIDashboardPresenter = DashboardPresenterImpl(this)
        mISubmitWorkPresenter = SubmitWorkPresenterImpl(this)
        mIRegistrationPresenter = RegistrationPresenterImpl(this, 1)

        ACU.MySP.setSPString(mContext, ACU.VERIFICATION_ACQUISITION, "acquisition")

        createDir()
        // This must run before initUI, which reads not_type to decide whether to fetch scheme
        // details.
        getIntentData()
        setSupportActionBar(toolbar)

        GetHandler()
        initUI()

        val fpdf = File(AppConstants.BASE_FOLDER_PATH + "/c3910a65371a771bab19645304df6721.pdf")


    }

    private fun initUI() {
        fab.setOnClickListener { }

//        Language Get And Set
        if (ACU.MySP.getSPString(
                mContext,
                ACU.SELECTED_LOCEL, "en"
            ) == "mr"
        ) {
            tb_language.isChecked = false
        } else {
            tb_language.isChecked = true
        }

        tb_language.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The stored choice is written before recreate() so the rebuilt activity reads it
                // in initUI. Checked means English, unchecked means Marathi, matching the check at
                // the top of this method.
                if (tb_language.isChecked) {
                    ACU.MySP.setSPString(
                        mContext,
                        ACU.SELECTED_LOCEL,
                        "en"
                    )
                    setLocale("en")
                    // recreate() runs onCreate again, so every string resource reloads in the new
                    // locale.
                    recreate()
                } else {
                    ACU.MySP.setSPString(
                        mContext,
                        ACU.SELECTED_LOCEL,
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



        drawer_layout.addDrawerListener(toggle)
        // With the drawer indicator off, the toolbar shows the custom icon set next, and its tap
        // no longer opens the drawer by itself. That is why an explicit navigation click listener
        // opens it.
        toggle.isDrawerIndicatorEnabled = false

        toggle.setHomeAsUpIndicator(R.drawable.ic_toggle_drawer)
        toggle.syncState()
        toggle.setToolbarNavigationClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        })


        nav_view.setNavigationItemSelectedListener(this);
        // The header at index 0 must exist in the layout, because the !! lookups below depend on
        // it.
        navHeader = nav_view.getHeaderView(0)

        // A TextView with marquee ellipsizing scrolls only while it is selected.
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

        // When no user data is stored, the header falls back to "Guest" and "-".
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
        mIDashboardPresenter!!.getForceUpdate();

        // A stored IS_MISSING of "1" switches the screen to the registration form and hides the
        // scheme list. Any other value, including unset, shows the list instead.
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
            setSchemeAdapter()
            LTU.LE("MainDashboard", "not_type:dd:" + not_type)
            // Only this notification type fetches scheme details on open. The progress indicator
            // is shown first so it covers the request.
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

            // An unset account number also yields "", so accounts without stored bank details get
            // the recolored menu item and the scrolling notice.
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


    fun NavigationView.setTextColorForMenuItems(color: Int) {
        val navMenu = menu
        // Index 2 is the third menu item. A menu with fewer than three items makes getItem throw.
        val mi = navMenu.getItem(2)

        //applies the color to the menu item's title
        val mNewTitle = SpannableString(mi.title.toString())
        // The span runs from 0 to the full length, so the whole title is recolored. For example, a
        // 12-character title gets a span over 0..12.
        mNewTitle.setSpan(ForegroundColorSpan(color), 0, mNewTitle.length, 0)
        mi.title = mNewTitle
    }


}
