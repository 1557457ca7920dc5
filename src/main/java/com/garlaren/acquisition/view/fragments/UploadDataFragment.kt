/*
 * Lists locally saved survey records, either those still waiting for upload (is_upload '0') or
 * those already uploaded ('1'), narrowed by a name search and by a district, taluka and village
 * filter picked in a bottom sheet, and uploads the pending ones. The upload button starts a chain
 * through the presenter: all pending pada rows go first in one request, and whatever its result,
 * pending survey records follow one per request, with each success callback marking the record and
 * submitting the next. The request methods and their callbacks share workData, upload_id and
 * padaSent. The chain ends by hiding progress and rebuilding the list, and other code can also
 * rebuild the list by sending message 0 to the static handlerRefresh.
 */
package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.AppController
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.CompletedWorkListAdapter
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.scheme_list.SubmittedSurveyData
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard
import com.orm.SugarRecord

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the presenter's view, so the submit-work and pada callbacks below are how each upload
 * request reports back and moves the chain on.
 */
class UploadDataFragment : Fragment(),View.OnClickListener,ISubmitWorkView{

    /**
     * Replaced with a fresh adapter on every list rebuild rather than updated in place.
     */
    private var mBenfSurveyListAdapter: CompletedWorkListAdapter? = null
    private var mView: View? = null
    internal var mContext: Context? = null
    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null
    /**
     * Filter ids set by the dialog spinners, where "0" means any; district_id is also handed on as
     * dist_id when a new survey is opened.
     */
    private var district_id: String? = "0"
    private var taluka_id: String? = "0"
    private var village_id: String? = "0"
    /**
     * Holds the rows shown in the list, but the upload chain overwrites it with query results, so
     * it matches the screen again only after setSurveyListAdapter runs.
     */
    private var workData: List<SubmittedSurveyData>? = null
    /**
     * Id of the survey record in flight, set just before submitWork so the success callback can
     * find and flag that same row.
     */
    private var upload_id: Long? = null
    // The pada rows in the last status request, the ones its success reply flags.
    private var padaSent: List<Pada>? = null
    /**
     * Spinner backing lists whose index 0 is a placeholder with id "0", so a spinner position maps
     * straight to a list index.
     */
    private var arrDistrict:MutableList<District>?= null
    private var arrTaluka:MutableList<Taluka>?= null
    private var arrVillage:MutableList<Village>?= null

    private var scheme_id: String = ""
    private var scheme_name: String = ""
    private var scheme_type:String=""
    private var TAG = "SurveyListFragment"

    private var mList = ArrayList<String>()

    /**
     * Reads which scheme the screen works with, then clears the checked mark on the drawer items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments (the drawer) scheme_id is the scheme last opened on the dashboard, or
        // "" before any was. A missing scheme_id key inside a bundle gives "0".
        try {
            val bundle = this.arguments
            if (bundle != null) {
                scheme_id = bundle.getString("scheme_id", "0")
                scheme_name = bundle.getString("scheme_name", "")
                scheme_type = bundle.getString("scheme_type", "")
            } else {
                scheme_id = ACU.MySP.getSPString(requireContext(), ACU.SELECTED_SCHEME_ID, "")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        // Unchecks every item of the navigation drawer menu; any lookup failure is only printed.
        try {
            val menu = activity!!.findViewById<NavigationView>(R.id.nav_view).menu
            val size = menu.size()
            for (i in 0 until size) {
                activity!!.findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * initializeUI needs mView inflated first, and GetHandler runs after it so handlerRefresh can
     * rebuild a list whose views already exist.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_completed_work_list, container, false)
        initializeUI()
        GetHandler()
        return mView
    }

    /**
     * The presenter is built with this fragment as its view, so its results arrive in the
     * callbacks further down.
     */
    private fun initializeUI() {

        mContext = context
        mISubmitWorkPresenter= SubmitWorkPresenterImpl(this)

        if(mView!=null) {
            val img_toolbar_back = mView!!.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_back)
            if (img_toolbar_back != null) {
                img_toolbar_back.setOnClickListener(this)
            }
        }

        if(mView!=null) {
            val img_toolbar_filter = mView!!.findViewById<ImageView>(R.id.fragment_survey_list_img_toolbar_filter)
            if (img_toolbar_filter != null) {
                img_toolbar_filter.setOnClickListener(this)
            }
        }

        if(mView!=null) {
            val txt_new_benf_survey = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_new_benf_survey)
            if (txt_new_benf_survey != null) {
                txt_new_benf_survey.setOnClickListener(this)
            }
        }

        if(mView!=null) {
            val edt_search = mView!!.findViewById<EditText>(R.id.fragment_survey_list_edt_search)
            if (edt_search != null) {
                edt_search.setOnClickListener(this)
            }
        }

        if(mView!=null) {
            val txt_btn_survey = mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
            if (txt_btn_survey != null) {
                txt_btn_survey.setOnClickListener(this)
            }
        }

        if(mView!=null) {
            val edt_search = mView!!.findViewById<EditText>(R.id.fragment_survey_list_edt_search)
            if (edt_search != null) {
                edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // A search action re-runs the list with the typed text and returns true to
                        // consume it; any other editor action is passed on by returning false.
                        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.getText().toString())
                            if(mView!=null) {
                                val edt_search = mView!!.findViewById<EditText>(R.id.fragment_survey_list_edt_search)
                                if (edt_search != null) {
                                    edt_search.clearFocus()
                                }
                            }
                            // Hides the soft keyboard using the search box's window token after
                            // the list is filtered.
                            val imm = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm?.hideSoftInputFromWindow(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.windowToken, 0)
                            true
                        } else false
                    }
                })
            }
        }

        // First fill of the list, with no search text.
        setSurveyListAdapter("")

        // Switching between pending and completed rebuilds the list with an empty key, so text
        // left in the search box is not applied until the next search action.
        if(mView!=null) {
            val rg_work = mView!!.findViewById<RadioGroup>(R.id.fragment_survey_list_rg_work)
            if (rg_work != null) {
                rg_work.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                    override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                        setSurveyListAdapter("")
                    }
                })
            }
        }

    }


    /**
     * Needs mView to be set, since the radio check reads it with !!. Pending mode shows the upload
     * button and completed mode hides it, and the no-data text view doubles as the record count in
     * both modes.
     */
    private fun setSurveyListAdapter(searchKey:String){

        if (mView!!.findViewById<RadioButton>(R.id.fragment_survey_list_rb_pending).isChecked){
            if(mView!=null) {
                val txt_btn_survey = mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                if (txt_btn_survey != null) {
                    txt_btn_survey.setVisibility(View.VISIBLE)
                }
            }
            workData = SugarRecord.findWithQuery(
                SubmittedSurveyData::class.java,
                "SELECT * FROM submitted_survey_data where is_upload='0'")
        }else {

            if(mView!=null) {
                val txt_btn_survey = mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                if (txt_btn_survey != null) {
                    txt_btn_survey.setVisibility(View.GONE)
                }
            }
            workData = SugarRecord.findWithQuery(
                SubmittedSurveyData::class.java,
                "SELECT * FROM submitted_survey_data where is_upload='1'")
        }
        // Keeps only rows that match the search key and the current location filter; see narrows.
        workData = workData!!.filter { narrows(it, searchKey) }

        LTU.LE(TAG, "scheme_info:" + workData!!.size)

        // For example, 3 matching pending rows show "3 Records found" and the button reads "(3) "
        // followed by the upload_data string.
        if (workData!!.size > 0) {

            // The cast holds because filter above returns an ArrayList, which the adapter needs.
            mBenfSurveyListAdapter = CompletedWorkListAdapter(mContext, workData!! as MutableList<SubmittedSurveyData>)

            if(mView!=null) {
                val rv = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                if (rv != null) {
                    rv.setLayoutManager(LinearLayoutManager(mContext))
                }
            }

            if(mView!=null) {
                val rv = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                if (rv != null) {
                    rv.setAdapter(mBenfSurveyListAdapter)
                }
            }

            if(mView!=null) {
                val mTxtNoDataFound = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                if (mTxtNoDataFound != null) {
                    mTxtNoDataFound.setVisibility(View.VISIBLE)
                }
            }

            mBenfSurveyListAdapter!!.notifyDataSetChanged()


            if (mView!!.findViewById<RadioButton>(R.id.fragment_survey_list_rb_pending).isChecked){


                if(mView!=null) {
                    val txt_pending_data = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                    if (txt_pending_data != null) {
                        txt_pending_data.setText(workData!!.size.toString()+" Records found")

                    }
                }

                if(mView!=null) {
                    val bt_upload_data = mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                    if (bt_upload_data != null) {
                        bt_upload_data.setText("("+workData!!.size.toString()+") "+resources.getString(R.string.upload_data))

                    }
                }

            }else {

                if(mView!=null) {
                    val txt_completed = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                    if (txt_completed != null) {
                        txt_completed.setText(workData!!.size.toString()+" Records found")
                    }
                }

                if(mView!=null) {
                    val txt_btn_survey =
                        mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                    if (txt_btn_survey != null) {
                        txt_btn_survey.setVisibility(View.GONE)
                    }
                }

            }

        }else{

            // Even with no rows an empty adapter is set, so the list view clears instead of
            // keeping the previous rows.
            mBenfSurveyListAdapter = CompletedWorkListAdapter(mContext, workData as MutableList<SubmittedSurveyData>)

            if(mView!=null) {
                val rv = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                if (rv != null) {
                    rv.setLayoutManager(LinearLayoutManager(mContext))
                }
            }

            if(mView!=null) {
                val rv = mView!!.findViewById<RecyclerView>(R.id.fragment_survey_list_rv)
                if (rv != null) {
                    rv.setAdapter(mBenfSurveyListAdapter)
                }
            }

            mBenfSurveyListAdapter!!.notifyDataSetChanged()


            if(mView!=null) {
                val mTxtNoDataFound = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                if (mTxtNoDataFound != null) {
                    mTxtNoDataFound.setVisibility(View.VISIBLE)
                }
            }

            // With no pending rows the button still shows, with a count of "(0) ".
            if (mView!!.findViewById<RadioButton>(R.id.fragment_survey_list_rb_pending).isChecked){

                if(mView!=null) {
                    val txt_pending_data = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                    if (txt_pending_data != null) {
                        txt_pending_data.setText("No pending work to upload.")

                    }
                }

                if(mView!=null) {
                    val bt_upload_data = mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                    if (bt_upload_data != null) {
                        bt_upload_data.setText("("+workData!!.size.toString()+") "+resources.getString(R.string.upload_data))

                    }
                }

            }else {

                if(mView!=null) {
                    val txt_completed = mView!!.findViewById<TextView>(R.id.fragment_survey_list_txt_no_data)
                    if (txt_completed != null) {
                        txt_completed.setText("Completed work not found.")

                    }
                }

                if(mView!=null) {
                    val txt_btn_survey =
                        mView!!.findViewById<TextView>(R.id.list_item_benf_survey_list_btn_survey)
                    if (txt_btn_survey != null) {
                        txt_btn_survey.setVisibility(View.GONE)
                    }
                }

            }
        }
    }

    /**
     * Whether a record stays in the list: its beneficiary name holds the search key, and it lies in
     * the district, taluka and village last chosen in the filter ("0" = any). The district is the
     * record's own column; taluka and village are its survey answers (keys containing taluka_2 /
     * village_2, values "id__category__discrepancy").
     */
    private fun narrows(row: SubmittedSurveyData, searchKey: String): Boolean {
        // A null or unparsable surveyData becomes an empty object, so answer returns null and any
        // taluka or village filter other than "0" drops the row.
        val answers = try { JSONObject(row.surveyData ?: "") } catch (e: Exception) { JSONObject() }
        // Takes the first key that contains the fragment and keeps the value's text before the
        // first "__"; for example "12__A__none" gives "12", and a value with no "__" is kept
        // whole.
        fun answer(key: String) = answers.keys().asSequence().firstOrNull { it.contains(key) }?.let { answers.getString(it).substringBefore("__") }
        // The name test ignores case and trims the key, so an empty key keeps every row; a null
        // name becomes "" and matches only an empty key.
        return (row.benefName ?: "").contains(searchKey.trim(), true) && (district_id == "0" || row.districtId == district_id) &&
            (taluka_id == "0" || answer("taluka_2") == taluka_id) && (village_id == "0" || answer("village_2") == village_id)
    }

    /**
     * Dispatches the toolbar, new-survey and upload-button clicks registered in initializeUI.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.fragment_survey_list_img_toolbar_back -> {
                Utils.hideKeyboard(requireActivity())
                if (activity != null) {
                    val fm = activity!!.supportFragmentManager
                    fm.popBackStack()
                }
            }

            R.id.fragment_survey_list_img_toolbar_filter -> {

                showBottomSheetDialog(0)
            }

            R.id.fragment_survey_list_txt_new_benf_survey -> {
                // scheme_id is empty only when no arguments were given and no scheme was saved in
                // preferences, and then no survey is opened.
                if (scheme_id.isEmpty()) return

                // The report fragment is added over this one, not put in its place, and goes on
                // the back stack, so pressing back returns to this list.
                val bundle = Bundle()
                val fragment: SurveyReportFragment = SurveyReportFragment()
                bundle.putString("scheme_id", scheme_id)
                bundle.putString("dist_id", district_id)
                bundle.putString("user_type", "new")

                fragment.arguments = bundle
                (context as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.activity_main_dashboard_fl_frame_layout, fragment)
                    .addToBackStack(null).commit()

            }

            // Starts the upload chain only when a network is reported; progress shown here is
            // stopped only by a path that ends the chain.
            R.id.list_item_benf_survey_list_btn_survey->{

                if (NetworkStatus.checkNetworkStatus(AppController.getInstance()!!)) {
                    Utils.showProgress(mContext)

                    uploadPadaDataToserver()

                }
                else {
                    Utils.showToast(AppController.getInstance()!!, "Please connect to internet")
                }
            }
        }
    }

    /**
     * Mode 0 is the location filter with an Apply button; any other value turns the same sheet
     * into a start-survey picker.
     */
    private fun showBottomSheetDialog(i: Int) {
        // build default dialog view to use
        val dialogView = layoutInflater.inflate(R.layout.dialog_filter_option, null)
        val dialog = BottomSheetDialog(mContext!!)
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)

        if(i==0) {
            dialogView.findViewById<TextView>(R.id.dialog_filter_txt_title).setText(resources.getString(R.string.search_by_location))

            dialogView.findViewById<TextView>(R.id.dialog_filter_btn_apply).setText(resources.getString(R.string.apply))
        }else{
            dialogView.findViewById<TextView>(R.id.dialog_filter_txt_title).setText(resources.getString(R.string.select_for_survey))

            dialogView.findViewById<TextView>(R.id.dialog_filter_btn_apply).setText(resources.getString(R.string.start_survey))
        }


        //----------------------------- district spinner
        var selectedPos=0
        // All districts are offered, with the placeholder first.
        var districtRows= SugarRecord.findWithQuery(District::class.java,"SELECT * FROM district ")

        arrDistrict= mutableListOf<District>()

        val district=District()
        district.districtId="0"
        district.districtName="--Select District--"
        arrDistrict!!.add(district)


        if(districtRows.size>0){
            for (i in 0..(districtRows.size-1)){
                arrDistrict!!.add(districtRows.get(i))

                    // Preselects the district saved in preferences under ACU.DIST_ID. For example,
                    // a match at districtRows index 2 selects spinner position 3 because of the
                    // placeholder.
                    val selected_dist = ACU.MySP.getSPString(mContext, ACU.DIST_ID, "")

                    // Compared on every loop pass; a later match overwrites an earlier one, so the
                    // last matching district wins.
                    if (selected_dist.equals(districtRows.get(i).districtId)) {

                        selectedPos = (i + 1)
                    }
            }
        }

        val dAdapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrDistrict as List<District>)
        dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_district).setAdapter(dAdapter)


        dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_district).setSelection(selectedPos)

        dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_district).onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>, p1: View?, p2: Int, p3: Long) {

                try {
                    // The filter ids change as soon as an item is picked, even if the sheet is
                    // later dismissed without Apply; Apply only rebuilds the list.
                    district_id=arrDistrict!!.get(p2).districtId

                    // Choosing a district reloads the taluka spinner with that district's talukas
                    // behind its own placeholder; choosing the placeholder sets district_id to
                    // "0", which the filter reads as any district.
                    var talukaRows= SugarRecord.findWithQuery(Taluka::class.java,"SELECT * FROM taluka where district_id="+district_id)

                    arrTaluka= mutableListOf<Taluka>()

                    val taluka=Taluka()
                    taluka.talukaId="0"
                    taluka.talukaName="--Select Taluka--"
                    arrTaluka!!.add(taluka)


                    if(talukaRows.size>0){
                        for (i in 0..(talukaRows.size-1)){
                            arrTaluka!!.add(talukaRows.get(i))
                        }
                    }


                    val uAdapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrTaluka as List<Taluka>)
                    uAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                    dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_tahsil).setAdapter(uAdapter)


                }catch (e:Exception){
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }

        dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_tahsil).onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>, p1: View?, p2: Int, p3: Long) {

                try {
                    // Same pattern one level down: the picked taluka fills the village spinner.
                    taluka_id=arrTaluka!!.get(p2).talukaId

                    var villageRows= SugarRecord.findWithQuery(Village::class.java,"SELECT * FROM village where taluka_id="+arrTaluka!!.get(p2).talukaId)

                    arrVillage= mutableListOf<Village>()

                    val village=Village()
                    village.villageId="0"
                    village.villageName="--Select Village--"
                    arrVillage!!.add(village)

                    if(villageRows.size>0){
                        for (i in 0..(villageRows.size-1)){
                            arrVillage!!.add(villageRows.get(i))
                        }
                    }

                    val uAdapter = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrVillage as List<Village>)
                    uAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).setAdapter(uAdapter)


                }catch (e:Exception){
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }

        dialogView.findViewById<Spinner>(R.id.dialog_filter_spinner_select_village).onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>, p1: View?, p2: Int, p3: Long) {
                // Position 0 gives "0", which the filter reads as any village.
                village_id=arrVillage!!.get(p2).villageId

            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }

        //----------------------------- district spinner end

        dialogView.findViewById<TextView>(R.id.dialog_filter_btn_apply).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                // In filter mode Apply re-runs the list with the search box text, so the search
                // and the location filter both apply.
                if(i==0) {
                    LTU.TOAST_L(mContext, "Apply success.")
                    setSurveyListAdapter(
                        mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.getText().toString()
                    )
                }else{

                    if(village_id.equals("",false)){
                        LTU.TOAST_L(mContext, resources.getString(R.string.selec_valilage))
                    }else{
                        // Opens the report fragment with the scheme and user_type "new", without
                        // the district that the toolbar path passes.
                        val bundle = Bundle()
                        val fragment: SurveyReportFragment = SurveyReportFragment()

                        bundle.putString("scheme_id", scheme_id)
                        bundle.putString("user_type", "new")

                        fragment.arguments = bundle
                        (context as MainDashboard).supportFragmentManager.beginTransaction().add(R.id.activity_main_dashboard_fl_frame_layout, fragment)
                            .addToBackStack(null).commit()
                    }
                }
                // Runs in both modes, including after the village warning toast.
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Handler() with no looper binds to the calling thread, here the main thread from
     * onCreateView. Only what == 0 rebuilds the list, with the current search text; other messages
     * are only logged.
     */
    fun GetHandler(){
        handlerRefresh = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                Log.v("handlerRefresh", "in handler")

                if(msg.what == 0) {
                    try {
                        setSurveyListAdapter(mView?.findViewById<EditText>(R.id.fragment_survey_list_edt_search)?.getText().toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {

        @JvmField
        var handlerRefresh: Handler? = null

        fun newInstance(): UploadDataFragment {
            return UploadDataFragment()
        }

    }

    /**
     * On "success", or on a status reporting the record as already uploaded, the record in flight
     * is flagged and the next one is submitted; any other status ends the chain.
     */
    override fun onSubmitWorkSuccess(code: Int, mSubmitWorkModel: SubmitWorkModel) {

        try {
            // equals(..., false) and contains(..., false) compare case-sensitively.
            if (mSubmitWorkModel.result!!.status.equals("success", false)) {

                /*-----update upload flag*/
                workData = SugarRecord.findWithQuery(SubmittedSurveyData::class.java, "SELECT * FROM submitted_survey_data where id=" + upload_id.toString())
                // The record is flagged with is_upload '1' and saved, so the next pending query
                // leaves it out and the chain moves on.
                workData!![0].isUpload="1"
                LTU.LE("MainDashboard","@@updated::"+workData!![0].save().toString())

                /*---upload data*/

                uploadDataToserver()

            }else if(mSubmitWorkModel.result!!.status.equals("Already data has been uploaded for this beneficiary",false)
                ||mSubmitWorkModel.result!!.status!!.contains("already",false) ) {

                /*-----update upload flag*/
                workData = SugarRecord.findWithQuery(SubmittedSurveyData::class.java, "SELECT * FROM submitted_survey_data where id=" + upload_id.toString())
                // The exact "Already ..." check is needed because its capital A does not match the
                // lowercase contains("already") test that follows.
                workData!![0].isUpload="1"
                LTU.LE("MainDashboard","@@updated::"+workData!![0].save().toString())

                /*---upload data*/

                uploadDataToserver()

            }else{
                if(mView!=null) {
                    // Posting through the view runs the progress and list updates on the main
                    // thread.
                    mView!!.post(object : Runnable {
                        override fun run() {
                            if(mView!=null) {
                                val pb_loder = mView!!.findViewById<ProgressBar>(R.id.list_item_benf_survey_list_pb_loder)
                                if (pb_loder != null) {
                                    pb_loder.setVisibility(View.GONE)

                                }
                            }
                            Utils.stopProgress(mContext)

                            setSurveyListAdapter("")
                        }
                    })
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A failed submit ends the chain and the record stays pending, so it goes first on the next
     * upload press.
     */
    override fun onSubmitWorkError(errorCode: Int, mErrorModel: ErrorModel) {
        if(mView!=null) {
            mView!!.post(object : Runnable {
                override fun run() {
                    Utils.stopProgress(mContext)
                    if(mView!=null) {
                        val pb_loder = mView!!.findViewById<ProgressBar>(R.id.list_item_benf_survey_list_pb_loder)
                        if (pb_loder != null) {
                            pb_loder.setVisibility(View.GONE)

                        }
                    }
                    setSurveyListAdapter("")
                }
            })
        }
    }

    /**
     * These presenter callbacks do nothing on this screen; only the pada and submit-work results
     * drive the upload chain.
     */
    override fun onActiveStatusSuccess(i: Int, mUserActiveStatusModel: UserActiveStatusModel) {
    }

    override fun onActiveStatusError(errorCode: Int, mErrorModel: ErrorModel) {
    }

    override fun onDistrictVillageListSuccess(i: Int, mDistrictVillageListModel: DistrictVillageListModel) {
    }

    override fun onDistrictVillageListError(errorCode: Int, mErrorModel: ErrorModel) {
    }

    override fun onSchemeListSuccess(i: Int, mSurveyListModel: SchemeListModel) {
    }

    override fun onSchemeListError(errorCode: Int, mErrorModel: ErrorModel) {
    }

    override fun onUpdatePadaSuccess(i: Int, mUpdatePadaModel: UpdatePadaModel) {
        // The update marks the padas that were in the request as uploaded, not any saved since.
        if (mUpdatePadaModel.result!!.status.equals("success", false)) {

            /*-----update upload flag*/
            for (sent in padaSent!!) SugarRecord.
                findWithQuery(Pada::class.java, "update pada set is_upload='1' where id=?", sent.id.toString())

            /*---upload data*/

            uploadDataToserver()

        }else{
            // A non-success status leaves the padas pending for the next upload press, but survey
            // upload still goes ahead.
            uploadDataToserver()
        }
    }

    /**
     * A failed pada request likewise does not block the survey records.
     */
    override fun onUpdatePadaError(errorCode: Int, mErrorModel: ErrorModel) {

        uploadDataToserver()

    }



    /**
     * Sends only the first pending record per call; the next call comes from onSubmitWorkSuccess.
     * For example, with 3 pending records A, B and C, A is sent, flagged on success, and the
     * re-query returns B and C. Once the query comes back empty, progress stops. All pending rows
     * go up, not only those passing the search or filter.
     */
    private fun uploadDataToserver() {
        try {
            workData =
                SugarRecord.findWithQuery(SubmittedSurveyData::class.java, "SELECT * FROM submitted_survey_data where is_upload='0'")

            LTU.LE("MainDashboard", "@@size::" + workData!!.size)
            if (workData!!.size > 0) {

                LTU.LE("MainDashboard", "@@uploading::" + workData!![0].id)
                // Must be set before submitWork so the callback flags the record that was actually
                // sent.
                upload_id = workData!![0].id

                // Fields are passed by position, so their order here has to follow submitWork's
                // parameter order.
                mISubmitWorkPresenter!!.submitWork(
                    workData!![0].schemeId,
                    workData!![0].siteId,
                    workData!![0].districtId,
                    workData!![0].surveyData,
                    workData!![0].officerSign,
                    workData!![0].officerName,
                    workData!![0].benefSign,
                    workData!![0].benefName,
                    workData!![0].siteLatLong,
                    workData!![0].siteAddress,
                    workData!![0].photo1,
                    workData!![0].photo2,
                    workData!![0].photo3,
                    workData!![0].photo4,
                    workData!![0].photo5,
                    workData!![0].photo6,
                    workData!![0].verificationRemark,
                    workData!![0].seName,
                    workData!![0].seSign,
                    workData!![0].photo1Landmark,
                    workData!![0].photo2Landmark,
                    workData!![0].photo3Landmark,
                    workData!![0].verificationData,

                    workData!![0].isNetworkAvail,
                    workData!![0].networkSims,
                workData!![0].surveyStatus,
                    workData!![0].benefRelation,
                    workData!![0].surveyTime,
                    workData!![0].discrepancy,
                    workData!![0].reportType,
                    workData!![0].isApprove,
                    workData!![0].approveComment,

                    workData!![0].uploadCopy,
                    workData!![0].accuracy
                )
                LTU.LE("MainDashboard", "@@uploading__::" + workData!![0].id)
            }else{
                // Nothing left to send: the chain ends here and the list is rebuilt without search
                // text.
                if(mView!=null) {
                    mView!!.post(object : Runnable {
                        override fun run() {

                            Utils.stopProgress(mContext)
                            if(mView!=null) {
                                val pb_loder = mView!!.findViewById<ProgressBar>(R.id.list_item_benf_survey_list_pb_loder)
                                if (pb_loder != null) {
                                    pb_loder.setVisibility(View.GONE)

                                }
                            }
                            setSurveyListAdapter("")
                        }
                    })

                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sends every pending pada in one request, or moves straight to survey upload when there are
     * none.
     */
    private fun uploadPadaDataToserver() {
        try {

            var padaList = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where is_upload='0'")
            // Saved before the request so the success callback flags exactly these rows and not
            // padas saved after this point.
            padaSent = padaList

            LTU.LE(TAG, "@@size::" + padaList.size)
            if (padaList.size > 0) {
                // Each pada becomes an object with pada_id, is_msedcl and is_scheme, collected
                // into one JSON array.
                val jsonArray=JSONArray()
                for (j in 0..(padaList.size-1)) {
                    val jsonObject= JSONObject()
                    jsonObject.put("pada_id",padaList.get(j).padaId)
                    jsonObject.put("is_msedcl",padaList.get(j).isMsedcl)
                    jsonObject.put("is_scheme",padaList.get(j).isScheme)
                    jsonArray.put(jsonObject)
                }

                LTU.LE(TAG, "@@array::" + jsonArray.toString())
                LTU.LE("MainDashboard", "@@uploading::" + padaList.get(0).id)
                // The whole batch is sent under the first pada's scheme id, whichever schemes the
                // other rows belong to.
                mISubmitWorkPresenter!!.updatePadaStatus("",
                    padaList.get(0)?.schemeId!!,
                    jsonArray.toString())
                LTU.LE("MainDashboard", "@@uploading__::" + padaList.get(0).id)
            } else {
                uploadDataToserver()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only calls super; mView keeps the old view, and the posted callbacks still check it for null
     * before use.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
