package com.garlaren.acquisition.view.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.LocationListener
import android.os.Handler
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.interfaces.survey_report.SurveyReportPresenterImpl
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.orm.SugarRecord
import org.json.JSONArray
import org.json.JSONObject

/**
 * Survey report screen: fills the village and pada spinners from local SugarRecord tables, lets
 * the user tick network operators and uploads pada rows not yet sent.
 */
class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SurveyReportListAdapter.OnImageClick, ISurveyReportView {


    var mContext: Context? = null
    private var mView: View? = null
    private var mISurveyReportPresenter: SurveyReportPresenterImpl? = null
    private var arrVillage: MutableList<Village>? = null
    private var arrPada: MutableList<Pada>? = null
    /**
     * Holds the ticked operator names while the dialog is open, each followed by a comma; only the
     * OK button strips the last one.
     */
    private var str_network: String? = ""
    internal var TAG: String = "SurveyReportFragment"

    /**
     * A taluka id of "0" loads no villages, so the spinner shows only the placeholder.
     */
    fun setVillageAdapter(talukaId: String) {
        var arrVillageTmp: MutableList<Village> = ArrayList()
        var selectedVillage: Int = 0
        if (!talukaId.equals("0")) {
            arrVillageTmp = SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", talukaId)
        }
        // The placeholder sits at index 0, so database row i appears at spinner position i + 1.
        arrVillage = ArrayList()
        val mVillage = Village()
        mVillage.villageId = "0"
        mVillage.villageName = resources.getString(R.string.lbl_select_village)
        arrVillage!!.add(mVillage)
        if (arrVillageTmp.size > 0) {
            var i = 0
            while (i <= arrVillageTmp.size - 1) {
                arrVillage!!.add(arrVillageTmp[i])
                // If the saved village matches row i = 2, the spinner selects position 3. With no
                // match the placeholder stays selected; if several rows match, the last one wins.
                if (ACU.MySP.getSPString(mContext, ACU.SELECTED_VILLAGE, "") == arrVillageTmp[i].villageId) {
                    selectedVillage = i + 1
                }
                i++
            }
        }
        val mVillageAdapter: ArrayAdapter<Village> = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrVillage!!)
        mVillageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_village).adapter = mVillageAdapter
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_village).setSelection(selectedVillage)

    }

    /**
     * Same layout as the village spinner: placeholder "0" first, then the rows of that village,
     * with no preselection.
     */
    fun setPadaAdapter(villageId: String) {
        var arrSchemeTmp: MutableList<Pada> = ArrayList()
        arrPada = ArrayList()
        if (!villageId.equals("0")) {
            arrSchemeTmp = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where village_id=?", villageId)
        }

        val mScheme = Pada()
        mScheme.padaId = "0"
        mScheme.padaName = resources.getString(R.string.title_select_pada)
        arrPada!!.add(mScheme)
        if (arrSchemeTmp.size > 0) {
            var i = 0
            while (i <= arrSchemeTmp.size - 1) {
                arrPada!!.add(arrSchemeTmp[i])
                i++
            }
        }
        val mPadaAdapter: ArrayAdapter<Pada> = ArrayAdapter(mContext!!, android.R.layout.simple_spinner_dropdown_item, arrPada!!)
        mPadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mView!!.findViewById<Spinner>(R.id.fragment_survey_report_sp_select_pada).adapter = mPadaAdapter
    }

    @SuppressLint("MissingPermission")
    private fun dialogChoseNetwork() {

        var s = this.context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.lbl_str_note))
        str_network = ""
        val networks = arrayOf("Airtel", "VI", "Jio", "BSNL")
        // Indexes line up with networks, so entry k starts ticked when networks[k] is preselected.
        val selectedItems = booleanArrayOf(false, false, false, false, false)
        var cellList = s.allCellInfo
        // Preselect the operators whose network codes (MNC) are seen in the visible cells
        for (info in cellList) {

            // GSM and CDMA cells are only logged and never preselect an operator.
            if (info is CellInfoGsm) {
                val gsm = info.cellIdentity

                LTU.LE(TAG, "network::" + "CellIdentityGsm:" + gsm)
            } else if (info is CellInfoWcdma) {
                val wcdma = info.cellIdentity
                LTU.LE(TAG, "network::" + "CellInfoWcdma:" + wcdma)
                val networkCode = wcdma.mnc

                // Several codes can map to the same entry, so the contains check keeps each name
                // only once in str_network even when many cells report it.
                when (networkCode) {
                    27 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                    22 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                    90 -> {
                        selectedItems[0] = true
                        if (!this.str_network!!.contains(networks[0])) {
                            this.str_network = this.str_network + networks[0] + ","
                        }

                    }
                    864 -> {
                        selectedItems[2] = true
                        if (!this.str_network!!.contains(networks[2])) {
                            this.str_network = this.str_network + networks[2] + ","
                        }

                    }
                    66 -> {
                        selectedItems[3] = true
                        if (!this.str_network!!.contains(networks[3])) {
                            this.str_network = this.str_network + networks[3] + ","
                        }

                    }
                    911 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                }


            } else if (info is CellInfoLte) {
                val lte = info.cellIdentity
                LTU.LE(TAG, "network::" + "CellInfoLte:" + lte)
                val networkCode = lte.mnc
                when (networkCode) {
                    27 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }
                    }
                    22 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }
                    }
                    90 -> {
                        selectedItems[0] = true
                        if (!this.str_network!!.contains(networks[0])) {
                            this.str_network = this.str_network + networks[0] + ","
                        }
                    }
                    864 -> {
                        selectedItems[2] = true
                        if (!this.str_network!!.contains(networks[2])) {
                            this.str_network = this.str_network + networks[2] + ","
                        }
                    }
                    66 -> {
                        selectedItems[3] = true
                        if (!this.str_network!!.contains(networks[3])) {
                            this.str_network = this.str_network + networks[3] + ","
                        }

                    }
                    911 -> {
                        selectedItems[1] = true
                        if (!this.str_network!!.contains(networks[1])) {
                            this.str_network = this.str_network + networks[1] + ","
                        }

                    }
                }

            } else if (info is CellInfoCdma) {
                val cdma = info.cellIdentity
                LTU.LE(TAG, ":" + "network:" + "CellInfoCdma:" + cdma)
            }
        }


        // Ticking appends "name," and unticking removes exactly that token, so every stored name
        // must keep its trailing comma until OK.
        builder.setMultiChoiceItems(networks, selectedItems, object : DialogInterface.OnMultiChoiceClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                if (isChecked) {
                    str_network += networks[which] + ","
                } else {
                    str_network = str_network?.replace(networks[which] + ",", "")
                }
            }
        })

        builder.setPositiveButton(resources.getString(R.string.lbl_ok), object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {

                // Drop the trailing comma
                if ((str_network!!.trim()).length > 0) {
                    // For example, "A,B," becomes "A,B". If nothing is ticked, the string stays
                    // empty.
                    str_network = str_network!!.trim().substring(0, str_network!!.trim().length - 1)
                }

                LTU.LE(TAG, "network::" + str_network)
            }
        })
        // Cancel leaves str_network as it is, preselected names and trailing comma included.
        builder.setNegativeButton(resources.getString(R.string.lbl_cancle), null)

        val dialog = builder.create()
        dialog.show()


    }


    /**
     * Sends every row with is_upload = '0' in a single request; the scheme id comes from the first
     * row only. With no such rows nothing is sent, and any exception is printed and swallowed.
     */
    private fun uploadPadaDataToserver() {
        try {

            var padaList = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where is_upload='0'")
            LTU.LE(TAG, "@@size::" + padaList!!.size)
            if (padaList.size > 0) {

                val mJsonArray = JSONArray()

                var i = 0
                // Each element has the form {"pada_id", "is_msedcl", "is_scheme"}.
                while (i <= padaList.size - 1) {
                    val mJsonObjectChild = JSONObject();
                    mJsonObjectChild.put("pada_id", padaList[i].padaId)
                    mJsonObjectChild.put("is_msedcl", padaList[i].isMsedcl)
                    mJsonObjectChild.put("is_scheme", padaList[i].isScheme)
                    mJsonArray.put(mJsonObjectChild)
                    i++
                }

                LTU.LE(TAG, "@@array::" + mJsonArray.toString())
                LTU.LE("MainDashboard", "@@uploading::" + padaList[0].id)
                mISurveyReportPresenter!!.updatePadaStatus("", padaList[0]?.schemeId!!, mJsonArray.toString())

                LTU.LE("MainDashboard", "@@uploading__::" + padaList[0].id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A status other than "success" leaves the rows at '0', so the next upload sends them again.
     */
    override fun onUpdatePadaSuccess(tag: Int, mUpdatePadaModel: UpdatePadaModel) {
        if (mUpdatePadaModel.result!!.status == "success") {
            // Runs the UPDATE through findWithQuery and marks every row still at '0' at this
            // point, not only the rows that were in the request.
            SugarRecord.findWithQuery(Pada::class.java, "update pada set is_upload='1' where is_upload='0'")
            LTU.LE(TAG, "success::" + "updated")
        } else {
            LTU.LE(TAG, "error::" + mUpdatePadaModel.result!!.msg)
        }
    }

    override fun onUpdatePadaError(tag: Int, mErrorModel: ErrorModel) {
        LTU.LE(TAG, "error::" + mErrorModel.result!!.msg)
    }

    override fun onSubmitWorkError(tag: Int, mErrorModel: ErrorModel) {
    }


    companion object {

        val handlerRefresh: Handler = Handler()
    }
}
