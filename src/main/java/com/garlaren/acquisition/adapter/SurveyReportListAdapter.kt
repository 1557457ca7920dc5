/*
 * Shows one survey parameter per list row and writes each change the user makes straight back to
 * the param_datum table, through SugarRecord raw queries keyed by param_id and scheme_id. For each
 * row, bind picks one input widget by optType: a text field, a second edit field, radio buttons, a
 * spinner or an image. Among spinner rows, district, taluka, village and pada form a chain:
 * picking an entry in one reloads the next one's list from the local tables, and any saved choice
 * read through ACU.MySP is preselected. The four adapter-wide location lists are shared between
 * bind and those selection listeners, which read ids from them by spinner position. Image taps and
 * taps on the not-found text go to the fragment through OnImageClick. Bind has a fixed order: it
 * removes the last bind's text watchers, resets the views, fills in the texts and only then
 * attaches new watchers, so filling a row never writes back to the table.
 */
package com.garlaren.acquisition.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.dist_village_list.District
import com.garlaren.acquisition.model.dist_village_list.Taluka
import com.garlaren.acquisition.model.dist_village_list.Village
import com.garlaren.acquisition.model.scheme_list.OptionKey
import com.garlaren.acquisition.model.scheme_list.Pada
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.orm.SugarRecord

/**
 * Adapter over a mutable list of ParamDatum rows. surveyFragment receives image callbacks and also
 * owns the refresh handler used by the pada listener. context is used for ArrayAdapters,
 * RadioButtons and ACU.MySP reads, and is dereferenced with !! in the spinner and image branches.
 */
class SurveyReportListAdapter(private val surveyFragment: SurveyReportFragment, private val context: Context?, val data: MutableList<ParamDatum>) : RecyclerView.Adapter<SurveyReportListAdapter.BenfSurveyViewHolder>() {

    val TAG = "SurveyReportListAdapter"

    /**
     * Each location list starts with a placeholder whose id is "0" at index 0, followed by rows
     * from its table, so spinner index n always maps to list index n. The lists belong to the
     * adapter, not to a holder, so they hold whatever list was built last for that level, and the
     * selection listeners below read ids from them by position.
     */
    private var arrDistrict: MutableList<District>? = null
    private var arrTaluka: MutableList<Taluka>? = null
    private var arrVillage: MutableList<Village>? = null
    private var arrPada: MutableList<Pada>? = null
    /**
     * Set to the fragment in onCreateViewHolder, so it stays null until the first holder exists,
     * and the click handlers dereference it with !!. The assignment compiles only because
     * SurveyReportFragment implements OnImageClick.
     */
    var listener: OnImageClick? = null
        private set

    /**
     * Inflates one list_item_service_parameter row. Every widget kind lives in that one layout,
     * and bind switches which of them is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenfSurveyViewHolder {

        // Reassigned each time a holder is created, but always to the same fragment.
        listener = surveyFragment

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_service_parameter, parent, false)
        return BenfSurveyViewHolder(view)
    }

    /**
     * Counts the rows of data. Since data is a public mutable list, a caller that changes it has
     * to tell the RecyclerView, or bind may index past the end.
     */
    override fun getItemCount(): Int {
        return data!!.size
    }

    /**
     * Binds one ParamDatum. It resets the reused widgets, sets visibility and contents according
     * to optType, then attaches fresh listeners. Each listener captures this call's position and
     * writes its value to the param_datum row with the matching param_id and scheme_id.
     */
    override fun onBindViewHolder(holder: BenfSurveyViewHolder, position: Int) {

        LTU.LE(TAG, "survey::adapter:: " + " in list adapter start")

        // Watchers of the holder's last bind come off before this row's texts are set, and an image
        // row's prompt and background do not carry over to the row bound now.
        holder.edtField.removeTextChangedListener(holder.edtWatcher)
        holder.medtField.removeTextChangedListener(holder.medtWatcher)
        holder.edtVerified.removeTextChangedListener(holder.verifiedWatcher)
        holder.tvNotFound.visibility = View.GONE
        holder.llMain.setBackgroundResource(R.color.survey_color_white)

        // The title is shown for every optType, including values that match no branch below.
        holder.txtField.text = data!![position]?.paramTitle

        LTU.LE(TAG, "survey::adapter:: " + " after local change")

        // This pair picks the param_datum row that the text field's preset writes in this bind
        // update.
        val param_id = data[position]?.paramId
        val scheme_id = data[position]?.schemeId

        // optType is compared as a string. With any value other than "1", "4", "6", "2" or "5", no
        // branch runs, and the holder keeps the widget visibility of its previous bind.
        when {
            data[position]?.optType == "1" -> {
                LTU.LE(TAG, "survey::adapter:: " + "edttext init validation start ")
                holder.edtField.visibility = View.VISIBLE
                holder.medtField.visibility = View.GONE
                holder.rgField.visibility = View.GONE
                holder.llField.visibility = View.GONE
                holder.ivField.visibility = View.GONE
                holder.llField.visibility = View.GONE
                holder.llFieldDist.visibility = View.GONE
                holder.llFieldTaluka.visibility = View.GONE
                holder.llFieldVillage.visibility = View.GONE
                holder.llFieldPada.visibility = View.GONE

                // A recycled holder may still be number-only, length-limited or locked from its last row.
                holder.edtField.isEnabled = true
                holder.edtField.inputType = InputType.TYPE_CLASS_TEXT
                holder.edtField.filters = arrayOf()
                // The stored value is set before edtWatcher is attached near the end of bind, so
                // loading it does not trigger a write back.
                holder.edtField.setText(data[position]?.labelValue)

                try {
                    // Only the exact value "num" switches the keyboard to signed decimal numbers.
                    // Any other value keeps the plain text input type reset above.
                    if (data[position]!!.fldValidateType == "num") {
                        holder.edtField.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // With fldMaxLimit "10", input is capped at 10 characters. A value that is not
                    // a number, such as "abc", makes toInt throw; the catch absorbs it and the
                    // field keeps the empty filter array from the reset.
                    if (data!![position]?.fldMaxLimit != null && data!![position]?.fldMaxLimit != "") {
                        holder.edtField.filters = arrayOf(InputFilter.LengthFilter(data!![position]?.fldMaxLimit!!.toInt()))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                LTU.LE(TAG, "survey::adapter:: " + "edttext init validation end ")

                // A pada-prefixed text row shows the saved pada and is locked while one is stored.
                // No watcher is attached yet, so the shown value is written to param_datum
                // directly here, keeping the saved row equal to what is displayed.
                if (data!![position]?.lablePrefix == "pada" && ACU.MySP.getSPString(context, ACU.SELECTED_PADA, "") != "") {
                    holder.edtField.setText(ACU.MySP.getSPString(context, ACU.SELECTED_PADA, ""))
                    holder.edtField.isEnabled = false
                    val update_rec = ACU.MySP.getSPString(context, ACU.SELECTED_PADA, "")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec.toString(), param_id.toString(), scheme_id.toString())
                }

                // A state-prefixed row always shows the same fixed value, locked. That value is
                // written to the row here for the same reason as above: no watcher would catch
                // this setText.
                if (data!![position]?.lablePrefix == "state") {
                    holder.edtField.setText("Maharashtra")
                    holder.edtField.isEnabled = false
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value='Maharashtra' where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                }

            }
            // The second edit field gets only its text. Unlike optType "1", it receives no input
            // type, filter or enabled reset.
            data[position]?.optType == "4" -> {
                holder.edtField.visibility = View.GONE
                holder.medtField.visibility = View.VISIBLE
                holder.rgField.visibility = View.GONE
                holder.llField.visibility = View.GONE
                holder.ivField.visibility = View.GONE

                holder.llFieldDist.visibility = View.GONE
                holder.llFieldTaluka.visibility = View.GONE
                holder.llFieldVillage.visibility = View.GONE
                holder.llFieldPada.visibility = View.GONE

                holder.medtField.setText(data[position]?.labelValue)
            }
            // Spinner rows pick their variant by the first lablePrefix match in the order
            // district, taluka, village, pada; for example, a prefix containing both "taluka_2"
            // and "village_2" shows the taluka spinner. A null lablePrefix makes !! throw here.
            data[position]?.optType == "6" -> {
                LTU.LE(TAG, "survey::adapter:: " + "spinner dataset start")
                holder.edtField.visibility = View.GONE
                holder.medtField.visibility = View.GONE
                holder.rgField.visibility = View.GONE
                holder.ivField.visibility = View.GONE


                if (data!![position]?.lablePrefix!!.contains("district_id_2")) {
                    holder.llField.visibility = View.GONE
                    holder.llFieldDist.visibility = View.VISIBLE
                    holder.llFieldTaluka.visibility = View.GONE
                    holder.llFieldVillage.visibility = View.GONE
                    holder.llFieldPada.visibility = View.GONE


                    // The district list takes every row of the district table with no filter,
                    // unlike the levels below it.
                    val listDistrict = SugarRecord.findWithQuery(District::class.java, "SELECT * FROM district ")
                    arrDistrict = mutableListOf()
                    val dist_select = District()
                    dist_select.districtId = "0"
                    dist_select.districtName = "--Select District--"
                    arrDistrict!!.add(dist_select)
                    // The placeholder sits at index 0, so table row i lands at spinner index i +
                    // 1. A stored SELECTED_DISTRICT equal to listDistrict[2].districtId gives pos
                    // 3. With no match, pos stays 0, the placeholder. If ids repeat, the last
                    // match wins.
                    var pos = 0
                    if (listDistrict.size > 0) {
                        val listSize = listDistrict.size - 1
                        for (i in 0..listSize) {
                            arrDistrict!!.add(listDistrict[i] as District)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_DISTRICT, "") == (listDistrict[i] as District).districtId) {
                                pos = i + 1
                            }
                        }
                    }
                    val dataDist = ArrayAdapter(context!!, R.layout.spinner_item, arrDistrict!!)
                    dataDist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spFieldDist.adapter = dataDist
                    holder.spFieldDist.setSelection(pos)
                    // Disabled and stripped of its background, the spinner shows the stored choice
                    // read-only. The selection listener attached later in bind can still be
                    // reached by the selection set here once the spinner lays out.
                    holder.spFieldDist.isEnabled = false
                    holder.spFieldDist.background = null
                } else if (data!![position]?.lablePrefix!!.contains("taluka_2")) {
                    holder.llField.visibility = View.GONE
                    holder.llFieldDist.visibility = View.GONE
                    holder.llFieldTaluka.visibility = View.VISIBLE
                    holder.llFieldVillage.visibility = View.GONE
                    holder.llFieldPada.visibility = View.GONE

                    arrTaluka = mutableListOf()
                    val taluka_select = Taluka()
                    taluka_select.talukaId = "0"
                    taluka_select.talukaName = "--Select Taluka--"
                    arrTaluka!!.add(taluka_select)

                    val selected_district = ACU.MySP.getSPString(context, ACU.SELECTED_DISTRICT, "")
                    // Talukas are limited to the district stored under ACU.SELECTED_DISTRICT, and
                    // pos follows the same index + 1 rule as the district list.
                    val listTaluka = SugarRecord.findWithQuery(Taluka::class.java, "SELECT * FROM taluka where district_id=?", selected_district.toString())
                    var pos = 0
                    // The adapter and selection are set only when the query returns rows. With
                    // none, arrTaluka holds just the placeholder, and the spinner keeps whatever
                    // adapter it had before.
                    if (listTaluka.size > 0) {
                        val listSize = listTaluka.size - 1
                        for (i in 0..listSize) {
                            arrTaluka!!.add(listTaluka[i] as Taluka)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_TALUKA, "") == (listTaluka[i] as Taluka).talukaId) {
                                pos = i + 1
                            }
                        }

                        val dataTaluka = ArrayAdapter(context!!, R.layout.spinner_item, arrTaluka!!)
                        dataTaluka.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        holder.spFieldTaluka.adapter = dataTaluka
                        holder.spFieldTaluka.setSelection(pos)
                        holder.spFieldTaluka.isEnabled = false
                        holder.spFieldTaluka.background = null
                    }
                } else if (data!![position]?.lablePrefix!!.contains("village_2")) {
                    holder.llField.visibility = View.GONE
                    holder.llFieldDist.visibility = View.GONE
                    holder.llFieldTaluka.visibility = View.GONE
                    holder.llFieldVillage.visibility = View.VISIBLE
                    holder.llFieldPada.visibility = View.GONE

                    arrVillage = mutableListOf()
                    val village_select = Village()
                    village_select.villageId = "0"
                    village_select.villageName = "--Select Village--"
                    arrVillage!!.add(village_select)

                    val selected_taluka = ACU.MySP.getSPString(context, ACU.SELECTED_TALUKA, "")
                    // Villages are limited to the stored taluka. Unlike the taluka case, the
                    // adapter is set even when only the placeholder is in the list.
                    val listVillage = SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", selected_taluka.toString())
                    var pos = 0
                    if (listVillage.size > 0) {
                        val listSize = listVillage.size - 1
                        for (i in 0..listSize) {
                            arrVillage!!.add(listVillage[i] as Village)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_VILLAGE, "") == (listVillage[i] as Village).villageId) {
                                pos = i + 1
                            }
                        }
                    }
                    val dataVillage = ArrayAdapter(context!!, R.layout.spinner_item, arrVillage!!)
                    dataVillage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spFieldVillage.adapter = dataVillage
                    holder.spFieldVillage.setSelection(pos)
                    holder.spFieldVillage.isEnabled = false
                    holder.spFieldVillage.background = null

                } else if (data!![position]?.lablePrefix!!.contains("pada_id")) {
                    holder.llField.visibility = View.GONE
                    holder.llFieldDist.visibility = View.GONE
                    holder.llFieldTaluka.visibility = View.GONE
                    holder.llFieldVillage.visibility = View.GONE
                    holder.llFieldPada.visibility = View.VISIBLE

                    arrPada = mutableListOf()
                    val pada_select = Pada()
                    pada_select.padaId = "0"
                    // The placeholder's workCount of "0" is what the pada listener stores as the
                    // target when the placeholder is selected.
                    pada_select.workCount = "0"
                    pada_select.padaName = "--Select Pada--"
                    arrPada!!.add(pada_select)

                    val selected_village = ACU.MySP.getSPString(context, ACU.SELECTED_VILLAGE, "")
                    var pos = 0
                    // Padas are limited to the stored village, and pos matches against the stored
                    // SELECTED_PADA.
                    val listPada = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where village_id=?", selected_village.toString())

                    if (listPada.size > 0) {
                        val listSize = listPada.size - 1
                        for (i in 0..listSize) {
                            arrPada!!.add(listPada[i] as Pada)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_PADA, "")  == (listPada[i] as Pada).padaId)
                            {
                                pos = i + 1
                            }
                        }
                    }
                    val dataPada = ArrayAdapter(context!!, R.layout.spinner_item, arrPada!!)
                    dataPada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spFieldPada.adapter = dataPada
                    holder.spFieldPada.setSelection(pos)
                    holder.spFieldPada.isEnabled = false
                    holder.spFieldPada.background = null
                } else {
                    // Any other spinner row lists the OptionKey rows whose pk_param_id is this
                    // parameter's id.
                    holder.llField.visibility = View.VISIBLE
                    holder.llFieldDist.visibility = View.GONE
                    holder.llFieldTaluka.visibility = View.GONE
                    holder.llFieldVillage.visibility = View.GONE
                    holder.llFieldPada.visibility = View.GONE

                    val param_id = data[position]!!.paramId
                    val listValues = SugarRecord.findWithQuery(OptionKey::class.java, "SELECT * FROM option_key where pk_param_id=?", param_id.toString())
                    val data = ArrayAdapter(context!!, R.layout.spinner_item, listValues)
                    data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spField.adapter = data
                    // The selection is the first option whose toString equals the stored
                    // labelValue. With options A, B, C and a labelValue of "B", index 1 is
                    // selected. A null or unlisted labelValue gives -1 from indexOfFirst, which
                    // coerceAtLeast turns into 0, the first option.
                    holder.spField.setSelection(listValues.indexOfFirst { it.toString() == this@SurveyReportListAdapter.data[position]?.labelValue }.coerceAtLeast(0))
                }
                LTU.LE(TAG, "survey::adapter:: " + "spinner dataset end")
            }
            data[position]?.optType == "2" -> {
                holder.edtField.visibility = View.GONE
                holder.medtField.visibility = View.GONE
                holder.rgField.visibility = View.VISIBLE
                holder.llField.visibility = View.GONE
                holder.ivField.visibility = View.GONE
                holder.llFieldDist.visibility = View.GONE
                holder.llFieldTaluka.visibility = View.GONE
                holder.llFieldVillage.visibility = View.GONE
                holder.llFieldPada.visibility = View.GONE
                val param_id = data[position]!!.paramId
                // Radio options come from the same option_key lookup as the generic spinner.
                val listValues = SugarRecord.findWithQuery(OptionKey::class.java, "SELECT * FROM option_key where pk_param_id=?", param_id.toString())
                // Clearing the group drops the previous bind's buttons before this parameter's
                // options are added. No button is checked from the stored labelValue.
                holder.rgField.removeAllViews()
                holder.rgField.orientation = RadioGroup.HORIZONTAL
                val listValuesSize = listValues.size - 1
                for (i in 0..listValuesSize) {
                    val radioButton = RadioButton(context)
                    // Ids run 0, 1, 2, … in insertion order, so three options get ids 0, 1 and 2,
                    // matching their child indices. The tag keeps the OptionKey itself, so the
                    // checked listener can read optionValue without another query.
                    radioButton.id = i
                    radioButton.tag = listValues[i]
                    radioButton.text = (listValues[i] as OptionKey).optionValue
                    holder.rgField.addView(radioButton)
                }
            }
            data[position]?.optType == "5" -> {
                LTU.LE(TAG, "survey::adapter:: " + "image load start")
                holder.edtField.visibility = View.GONE
                holder.medtField.visibility = View.GONE
                holder.rgField.visibility = View.GONE
                holder.llField.visibility = View.GONE
                holder.ivField.visibility = View.VISIBLE
                holder.llFieldDist.visibility = View.GONE
                holder.llFieldTaluka.visibility = View.GONE
                holder.llFieldVillage.visibility = View.GONE
                holder.llFieldPada.visibility = View.GONE


                // Image rows get their own background. The reset at the top of bind puts the plain
                // color back when the holder is reused.
                holder.llMain.background = context!!.resources.getDrawable(R.drawable.shape_layout_back_two)
                Utils.loadImageDoc(context!!, data!![position]?.labelValue!!, holder.ivField)

                try {
                    // When extractMimeType returns "notfound" for the stored path, the image is
                    // hidden and the tappable not-found text takes its place. If the check throws,
                    // the catch leaves the image visible, as set by the branch.
                    if (Utils.extractMimeType(data!![position]?.labelValue!!) == "notfound") {
                        holder.ivField.visibility = View.GONE
                        holder.tvNotFound.visibility = View.VISIBLE
                    } else {
                        holder.ivField.visibility = View.VISIBLE
                        holder.tvNotFound.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                LTU.LE(TAG, "survey::adapter:: " + "image load end")

            }
        }

        LTU.LE(TAG, "survey::adapter:: " + " after all data set")

        // The tag carries this bind's position, so the click handler reads the row index from the
        // view at click time.
        holder.chkVerified.tag = position
        holder.chkVerified.isChecked = data[position]?.isVerifiedField == "Y"
        holder.edtVerified.setText(data[position]?.comment)
        holder.chkVerified.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val pos = holder.chkVerified.tag as Int
                val param_id = data[pos]?.paramId
                val scheme_id = data[pos]?.schemeId
                // By the time onClick runs, the CheckBox has already toggled, so checking writes
                // "Y" and unchecking writes "N". The bind reads the box back with the same "Y"
                // test.
                val status = if (holder.chkVerified.isChecked) "Y" else "N"
                SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set is_verified_field=? where param_id=? and scheme_id=?", status, param_id.toString(), scheme_id.toString())
            }
        })

        // Looks up the verification_data row that matches the row's scheme and param ids and the
        // site id stored under ACU.SITE_ID. It passes the first match's paramValue to the
        // fragment, together with the param id.
        holder.tvNotFound.setOnClickListener {
            val scheme_id = data[holder.adapterPosition]?.schemeId
            val param_id = data[holder.adapterPosition]?.paramId
            val site_id = ACU.MySP.getSPString(context, ACU.SITE_ID, "")

            val listValues = SugarRecord.findWithQuery(ParamDatum_::class.java, "SELECT * FROM verification_data where scheme_id=? and param_id=? and site_id=?", scheme_id.toString(), param_id.toString(), site_id.toString())

            listener!!.onImagePickClick(data[position]?.paramId,(listValues[0] as ParamDatum_).paramValue)
        }

        // Each text watcher is a fresh object per bind and captures this bind's position. It is
        // kept on the holder so the next bind can remove exactly this instance.
        holder.verifiedWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            // Each change writes the whole current text, not the change itself; typing "ab" writes
            // "a" and then "ab". Any exception during the write is dropped, so a failed write
            // never reaches the UI.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = charSequence.toString()
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    // typed text is bound as an argument so quotes in it cannot break the statement
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set comment=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())
                } catch (ignored: Exception) {
                }

            }

            override fun afterTextChanged(editable: Editable) {

            }
        }
        // Attached only after the comment text was set above, so loading the comment does not
        // write it back. The next bind removes it before reusing the field.
        holder.edtVerified.addTextChangedListener(holder.verifiedWatcher)

        // The single-line field's watcher stores the full text as the row's label_value.
        holder.edtWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = charSequence.toString()
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())
                } catch (ignored: Exception) {
                }

            }

            override fun afterTextChanged(editable: Editable) {

            }
        }
        holder.edtField.addTextChangedListener(holder.edtWatcher)

        // Stores the text as label_value, then reads the row back as SchemeParams. If the read
        // returns no row, dataArrList[0] throws and the catch prints the error after the write has
        // already happened.
        holder.medtWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = charSequence.toString()
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())

                    val dataArrList = SugarRecord.findWithQuery(SchemeParams::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as SchemeParams).labelValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun afterTextChanged(editable: Editable) {

            }
        }
        holder.medtField.addTextChangedListener(holder.medtWatcher)

        // An image tap hands the fragment the param id, the stored image path in labelValue and
        // the lablePrefix of the row captured at bind.
        holder.ivField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener!!.onImageClick(data!![position]?.paramId, data!![position]?.labelValue, data!![position]?.lablePrefix)
            }
        })

        // Stores the optionValue of the checked button's OptionKey as label_value. The button's
        // index equals its id, given the ids assigned when the buttons were added.
        holder.rgField.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // radio button ids are their indices in the group
                val rb = group.getChildAt(checkedId)
                val ok = rb.tag as OptionKey
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = ok.optionValue
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec.toString(), param_id.toString(), scheme_id.toString())

                    val dataArrList = SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as ParamDatum).labelValue)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as ParamDatum).paramTitle)
                } catch (ignored: Exception) {
                }

            }
        })

        // Stores the selected item's toString as label_value. That is the same text bind matches
        // on when it restores the selection, so the saved choice comes back on the next bind.
        holder.spField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, pos: Int, id: Long) {
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = holder.spField.selectedItem.toString()
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())

                    val dataArrList = SugarRecord.findWithQuery(SchemeParams::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as SchemeParams).labelValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        // Stores the picked districtId as label_value (the placeholder stores "0"). It then
        // rebuilds the taluka list for that district and swaps in a new taluka adapter, so the
        // dependent spinner follows the choice.
        holder.spFieldDist.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, pos: Int, viewId: Long) {

                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = arrDistrict!![pos].districtId!!
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())
                    val dataArrList = SugarRecord.findWithQuery(SchemeParams::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as SchemeParams).labelValue)

                    val district = update_rec

                    // Talukas are filtered by the district picked here, not by the stored
                    // SELECTED_DISTRICT that bind uses.
                    val listTaluka = SugarRecord.findWithQuery(Taluka::class.java, "SELECT * FROM taluka where district_id=?", district)
                    LTU.LE("surveyReport", "update:" + listTaluka.size)
                    // The list is cleared in place. If no taluka row has been bound yet, arrTaluka
                    // is null and !! throws into the catch: the district id is already written,
                    // but nothing cascades.
                    arrTaluka!!.clear()
                    val taluka_select = Taluka()
                    taluka_select.talukaId = "0"
                    taluka_select.talukaName = "-Select Taluka-"
                    arrTaluka!!.add(taluka_select)

                    // This pos hides the listener's parameter. From here on it is the taluka index
                    // found from the stored SELECTED_TALUKA, using the same index + 1 rule.
                    var pos = 0
                    if (listTaluka.size > 0) {
                        val listSize = listTaluka.size - 1
                        for (i in 0..listSize) {
                            arrTaluka!!.add(listTaluka[i] as Taluka)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_TALUKA, "") == (listTaluka[i] as Taluka).talukaId) {
                                pos = i + 1
                            }
                        }
                    }
                    // Unlike bind, this adapter uses the system dropdown layout for the closed
                    // item as well as for the list.
                    val dataTaluka = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, arrTaluka!!)
                    dataTaluka
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spFieldTaluka.adapter = dataTaluka
                    dataTaluka.notifyDataSetChanged()
                    holder.spFieldTaluka.setSelection(pos)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        // Rebuilds the village list for the picked taluka, then stores the taluka id as
        // label_value. The rebuild has its own try, so a failure there does not stop the write.
        holder.spFieldTaluka.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, pos: Int, viewId: Long) {
                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val taluka = arrTaluka!![pos].talukaId!!

                    try {
                        LTU.LE("surveyReport", "updateRecord:qqq" + ":select * from work_data_allocated where tahasil_id='" + taluka + "' and scheme_id=" + scheme_id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {

                        // Villages are filtered by the taluka picked here, and the stored
                        // SELECTED_VILLAGE is preselected with the index + 1 rule.
                        val listVillage = SugarRecord.findWithQuery(Village::class.java, "SELECT * FROM village where taluka_id=?", taluka)
                        arrVillage!!.clear()
                        val village_select = Village()
                        village_select.villageId = "0"
                        village_select.villageName = "--Select Village--"
                        arrVillage!!.add(village_select)
                        var pos = 0
                        if (listVillage.size > 0) {
                            val listSize = listVillage.size - 1
                            for (i in 0..listSize) {
                                arrVillage!!.add(listVillage[i] as Village)
                                if (ACU.MySP.getSPString(context, ACU.SELECTED_VILLAGE, "") == (listVillage[i] as Village).villageId) {
                                    pos = i + 1
                                }
                            }
                        }
                        val dataVillage = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, arrVillage!!)
                        dataVillage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        holder.spFieldVillage.adapter = dataVillage
                        dataVillage.notifyDataSetChanged()
                        holder.spFieldVillage.setSelection(pos)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    LTU.LE("surveyReport", "updateRecS:$taluka")
                    // The taluka id is written only after the village step, whichever way that
                    // step ended.
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", taluka, param_id.toString(), scheme_id.toString())


                    val dataArrList = SugarRecord.findWithQuery(ParamDatum::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as ParamDatum).labelValue)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as ParamDatum).paramTitle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        // Stores the picked villageId as label_value, then rebuilds the pada list for that village
        // and preselects the stored SELECTED_PADA.
        holder.spFieldVillage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, pos: Int, viewId: Long) {

                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val village = arrVillage!![pos].villageId!!
                    LTU.LE("surveyReport", "updateRecS:$village")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", village, param_id.toString(), scheme_id.toString())
                    // The result of this read is not used.
                    SugarRecord.findWithQuery(SchemeParams::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())

                    // A null arrPada, meaning no pada row has been bound yet, throws here into the
                    // catch after the village id has been written.
                    arrPada!!.clear()
                    val listPada: List<*>
                    val pada_select = Pada()
                    pada_select.padaId = "0"
                    pada_select.workCount = "0"
                    pada_select.padaName = "--Select Pada--"
                    arrPada!!.add(pada_select)
                    listPada = SugarRecord.findWithQuery(Pada::class.java, "SELECT * FROM pada where village_id=?", village)
                    LTU.LE(TAG, "pada::" + listPada.size)
                    LTU.LE(TAG, "SELECT * FROM pada where village_id='$village'")
                    var pos = 0
                    if (listPada.size > 0) {
                        val listSize = listPada.size - 1
                        for (i in 0..listSize) {
                            arrPada!!.add(listPada[i] as Pada)
                            if (ACU.MySP.getSPString(context, ACU.SELECTED_PADA, "") == (listPada[i] as Pada).padaId) {
                                pos = i + 1
                            }
                        }
                    }
                    val dataPada = ArrayAdapter(context!!, R.layout.spinner_item, arrPada!!)
                    dataPada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    holder.spFieldPada.adapter = dataPada
                    dataPada.notifyDataSetChanged()
                    holder.spFieldPada.setSelection(pos)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Stores the picked padaId as label_value and stores that pada's workCount under
        // ACU.TARGET_WORK. Then it sends message 4 to SurveyReportFragment.handlerRefresh.
        // Selecting the placeholder stores a target of "0".
        holder.spFieldPada.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, pos: Int, viewId: Long) {

                try {
                    val param_id = data[position]?.paramId
                    val scheme_id = data[position]?.schemeId
                    val update_rec = arrPada!![pos].padaId!!
                    LTU.LE("surveyReport", "updateRecS:$update_rec")
                    SugarRecord.findWithQuery(ParamDatum::class.java, "update param_datum set label_value=? where param_id=? and scheme_id=?", update_rec, param_id.toString(), scheme_id.toString())
                    val dataArrList = SugarRecord.findWithQuery(SchemeParams::class.java, "select * from param_datum where param_id=? and scheme_id=?", param_id.toString(), scheme_id.toString())
                    LTU.LE("surveyReport", "updateRecS:" + dataArrList.size)
                    LTU.LE("surveyReport", "updateRecS:" + (dataArrList[0] as SchemeParams).labelValue)
                    // String concatenation turns a null workCount into the text "null".
                    ACU.MySP.setSPString(context, ACU.TARGET_WORK, "" + arrPada!![pos].workCount)
                    SurveyReportFragment.handlerRefresh.sendEmptyMessage(4)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        LTU.LE(TAG, "survey::adapter:: " + " in list adapter end")

    }

    /**
     * Looks up each child of the row layout once. Bind then switches among these views instead of
     * inflating different layouts per optType.
     */
    class BenfSurveyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtField: TextView = itemView.findViewById(R.id.list_item_service_parameter_txt_field)
        val edtField: EditText = itemView.findViewById(R.id.list_item_service_parameter_etd_field_val)
        val medtField: EditText = itemView.findViewById(R.id.list_item_service_parameter_medt_field_val)
        val rgField: RadioGroup = itemView.findViewById(R.id.list_item_service_parameter_rg_field_val)
        val ivField: ImageView = itemView.findViewById(R.id.list_item_service_parameter_iv_field_val)
        val tvNotFound: TextView = itemView.findViewById(R.id.list_item_service_parameter_txt_not_found)
        val llField: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_field_val)
        val spField: Spinner = itemView.findViewById(R.id.list_item_service_parameter_sp_field_val)
        val llFieldDist:LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_field_val_dist)
        val spFieldDist:Spinner = itemView.findViewById(R.id.list_item_service_parameter_sp_field_val_dist)
        val llFieldTaluka: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_field_val_taluka)
        val spFieldTaluka: Spinner = itemView.findViewById(R.id.list_item_service_parameter_sp_field_val_taluka)
        val llFieldVillage: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_field_val_village)
        val spFieldVillage: Spinner = itemView.findViewById(R.id.list_item_service_parameter_sp_field_val_village)
        val llFieldPada: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_field_val_pada)
        val spFieldPada: Spinner = itemView.findViewById(R.id.list_item_service_parameter_sp_field_val_pada)
        val llMain: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_main)
        private val llVerified: LinearLayout = itemView.findViewById(R.id.list_item_service_parameter_ll_verified)
        val chkVerified: CheckBox = itemView.findViewById(R.id.list_item_service_parameter_chk_verified)
        val edtVerified: EditText = itemView.findViewById(R.id.list_item_service_parameter_edt_verified_comment)
        private val viewSaperator: View = itemView.findViewById(R.id.list_item_service_parameter_view_saperator)
        // The text watchers of this holder's last bind, taken off when it is bound again.
        var edtWatcher: TextWatcher? = null
        var medtWatcher: TextWatcher? = null
        var verifiedWatcher: TextWatcher? = null

    }

    /**
     * Implemented by SurveyReportFragment. onImageClick fires on an image tap. onImagePickClick
     * fires on the not-found text, with a value taken from verification_data.
     */
    interface OnImageClick{
        fun onImageClick(paramId: String?, imagePath: String?, lablePreFix: String?)
        fun onImagePickClick(paramId: String?,paramValue:String?)
    }
}
