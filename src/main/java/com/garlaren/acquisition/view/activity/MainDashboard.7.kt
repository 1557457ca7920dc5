package com.garlaren.acquisition.view.activity

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.MultiVillageChooseActivityAdapter
import com.garlaren.acquisition.adapter.SchemeListAdapter
import com.garlaren.acquisition.interfaces.dashboard.IDashboardView
import com.garlaren.acquisition.interfaces.registration.IRegistrationView
import com.garlaren.acquisition.interfaces.submit_work.ISubmitWorkView
import com.garlaren.acquisition.interfaces.submit_work.SubmitWorkPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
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
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel
import com.garlaren.acquisition.model.village_list.VillageListModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.orm.SugarRecord
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths

class MainDashboard : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    MultiVillageChooseActivityAdapter.IOnClickListener, SchemeListAdapter.IOnClickListener,
    IDashboardView, IRegistrationView, ISubmitWorkView {
    private var mContext: Context? = null
    private var arrVillages: MutableList<com.garlaren.acquisition.model.village_list.Datum> = mutableListOf()
    private var is_same = false;
    private var pdfurl: String? = null
    private var arrayImgs:MutableList<String> = mutableListOf()
    private var mISubmitWorkPresenter: SubmitWorkPresenterImpl? = null

    override fun onSchemeListSuccess(
        requestCode: Int,
        mSurveyListModel: SchemeListModel
    ) {
        try {
            if (mSurveyListModel.result?.status == "success") {

                // Every cached table is wiped before saving, so this response fully replaces the
                // local copy and no rows from an earlier sync survive. District, Taluka and
                // Village are cleared here as well as in onDistrictVillageListSuccess.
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

                for (data in mSurveyListModel.result!!.data!!) {
                    data.save()

                    // This inner try covers only the survey params. A failure there is logged, and
                    // the scheme's work locations and later schemes still get saved.
                    try {
                        for (surveyParam in data.surveyParam!!) {
                            // Each nested level is saved as its own row. The scheme id is copied
                            // onto each survey param so it can be linked back to its scheme.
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



                    // Work-location rows are tagged with the scheme id so they can later be looked
                    // up per scheme. This part sits outside the inner try, so an exception here
                    // goes to the outer catch and stops the loop for the remaining schemes.
                    for (district in data.workLocation!!.district!!) {
                        district.schemeId = data.schemeId
                        district.save()
                    }
                    for (talu in data.workLocation!!.taluka!!) {
                        talu.schemeId = data.schemeId
                        talu.save()
                    }
                    for (taluka in data.workLocation!!.village!!) {
                        taluka.schemeId = data.schemeId
                        taluka.save()
                    }
                    for (pada in data.workLocation!!.pada!!) {
                        pada.schemeId = data.schemeId
                        pada.save()
                    }

                }
                // The progress dialog is stopped only after every row is saved, then the list is
                // rebuilt from the freshly stored data.
                Utils.stopProgress(mContext)
                setSchemeAdapter()
            } else {
                Utils.stopProgress(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onSchemeListError(requestCode: Int, mErrorModel: ErrorModel) {
        Utils.stopProgress(mContext)
    }

    override fun onDistrictVillageListSuccess(
        requestCode: Int,
        mDistrictVillageListModel: DistrictVillageListModel
    ) {
        try {
            findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE
            if (mDistrictVillageListModel.result?.status == "success") {
                try {
                    // WorkData is cleared too, along with the location tables that are reloaded
                    // below.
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

                    // Rows with opt_type '5' are read as ParamDatum_ and their paramValue is
                    // treated as a file path to fetch.
                    val list = SugarRecord.findWithQuery(
                        com.garlaren.acquisition.model.scheme_list.ParamDatum_::class.java,
                        "select * from verification_data where opt_type='5'"
                    )
                    // Reset so arrayImgs lists only the file names queued during this pass.
                    arrayImgs.clear()
                    // Download every stored file that is not yet present locally
                    for (i in 0 until list.size) {

                        var filename=""
                        LTU.LI("surveyReport", "file_path:" + list[i].paramValue);
                        try {
                            // pdfurl must be set before downloadPdf is called, because downloadPdf
                            // reads the URL from this field rather than from a parameter.
                            pdfurl = list[i].paramValue!!
                            when {
                                // Paths.get needs API 26 (O). Older versions take the text after
                                // the last '/', e.g. "docs/2/report.pdf" gives "report.pdf".
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                                    val fileNamePath: Path = Paths.get(list[i].paramValue)
                                    filename = fileNamePath.fileName.toString()
                                    LTU.LI("MainDashboard", "initializeVideo _filename::$filename")
                                }
                                else -> {
                                    // lastIndexOf returns -1 when there is no '/', so +1 gives 0
                                    // and the whole value becomes the file name.
                                    filename = pdfurl?.substring(list[i].paramValue?.lastIndexOf("/")!! + 1)!!
                                    LTU.LI("MainDashboard", "initializeVideo _elsefilename::$filename")
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        val file = File(AppConstants.BASE_FOLDER_PATH + filename)
                        val type = list[i].paramId

                        // Files are matched only by name in BASE_FOLDER_PATH. Two paths ending in
                        // the same name map to one local file, and only the first is downloaded.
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
     * BASE_FOLDER_PATH under fileName. Completion and failure are only logged. There is no retry,
     * and a failed file is attempted again on the next sync because it does not exist locally.
     */
    fun downloadPdf(fileName: String, paramId: String) {
        arrayImgs.add(fileName)
        LTU.LI("MainDashboard", "pdfUrl"+pdfurl)

        PRDownloader.download(pdfurl, AppConstants.BASE_FOLDER_PATH, fileName)
            .build().setOnStartOrResumeListener(OnStartOrResumeListener { })
            .setOnPauseListener(OnPauseListener { })
            .setOnCancelListener(OnCancelListener { })
            .setOnProgressListener(OnProgressListener { })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    LTU.LI("MainDashboard", "downloaded $fileName for $paramId")
                }

                override fun onError(error: Error?) {
                    LTU.LI("MainDashboard", "download failed $fileName for $paramId")
                }
            })

    }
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

    override fun onActiveStatusSuccess(
       requestCode: Int,
       mUserActiveStatusModel: UserActiveStatusModel,
   ) {
       try {
           if (mUserActiveStatusModel.result?.status == "success") {
               try {
                   // Kotlin's equals on a nullable String is null-safe. A missing flag compares as
                   // false and is handled as inactive.
                   if (mUserActiveStatusModel.result?.data?.isActive()
                           .equals("Y") ) {

                       // This progress dialog is closed in onSchemeListSuccess or
                       // onSchemeListError once the scheme request returns.
                       Utils.showProgress(mContext)
                       mISubmitWorkPresenter!!.getSchemeDetails(ACU.MySP.getSPString(mContext, ACU.USER_ID, ""))
                       // The active flag is stored so that later launches can read the user's
                       // state.
                       ACU.MySP.setSPString(mContext, ACU.USER_ACTIVE, "Y")
                       findViewById<RecyclerView>(R.id.activity_main_dashboard_rv_benf_list)?.visibility = View.VISIBLE
                       findViewById<LinearLayout>(R.id.activity_main_dashboard_ll_registration)?.visibility = View.GONE
                       findViewById<TextView>(R.id.activity_main_dashboard_txt_no_scheme)?.visibility = View.GONE
                       findViewById<ImageView>(R.id.activity_main_dashboard_iv_logo)?.visibility = View.GONE
                       // The text is set while the view is hidden, so it is ready if the list
                       // later turns out to be empty.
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

    override fun onGetVillagesSuccess(
        requestCode: Int,
        mVillageListModel: VillageListModel
    ) {
        findViewById<ProgressBar>(R.id.globalProgresss).visibility = View.GONE

        if (mVillageListModel.result!!.status==("success")) {
            try {
                is_same = false
                // The server list replaces the current villages rather than being merged with
                // them.
                arrVillages = mVillageListModel.result!!.data as MutableList<com.garlaren.acquisition.model.village_list.Datum>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LTU.TOAST_L(mContext, mVillageListModel.result?.msg)
        }
    }
}
