/*
 * Fills survey list cards in a RecyclerView from a list of SiteDatum records. For each card it
 * picks the status text, the colours and which controls show, based on the adapter's work type and
 * the record's own fields. On every bind the host SurveyListFragment is cast to IOnClickListener
 * and stored. Calendar and survey clicks are passed to that listener by position, and a tap on the
 * engineer's mobile opens the dialer through the fragment's activity. The nested view holder finds
 * each card's views once, and binding then sets text, visibility and enabled state on the reused
 * views.
 */
package com.garlaren.acquisition.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.view.fragments.SurveyListFragment

/**
 * The fragment is nullable, but binding reads it with !!, so it must be non-null whenever rows are
 * bound. Work type is compared only as the strings "1", "2" and "3".
 */
class BenfSurveyListAdapter(

        private var context: SurveyListFragment?,
        data: List<SiteDatum>,
        private  var work_type: String?


) : RecyclerView.Adapter<BenfSurveyListAdapter.BenfSurveyViewHolder>() {

    /**
     * The setter is private and the value starts from a non-null parameter, so the !! in
     * getItemCount holds.
     */
    var data: List<SiteDatum>? = data
        private set

    private val TAG: String = "BenfSurveyListAdapter"

    /**
     * Stays null until the first row is bound, because onBindViewHolder is the only place it is
     * assigned.
     */
    var listener: IOnClickListener? = null
        private set

    /**
     * Both callbacks get the holder's adapter position read at click time, so the fragment can
     * index its own copy of the list.
     */
    interface IOnClickListener {

        fun onSurveyClick(position: Int)
        fun onClickView(position: Int)

    }

    /**
     * attachToRoot is false because the RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenfSurveyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_benf_survey_list, parent, false)
        return BenfSurveyViewHolder(view)
    }

    override fun getItemCount(): Int {

        return data!!.size

    }

    /**
     * Each branch sets only some views, so a reused holder keeps any values that the current
     * branch does not set.
     */
    override fun onBindViewHolder(holder: BenfSurveyViewHolder, position: Int) {

        // This throws ClassCastException if the fragment does not implement IOnClickListener. It
        // is assigned again on every bind.
        listener = context as IOnClickListener




        holder.txtBenfName.text = data?.get(position)?.benfName
        holder.txtAddress.text = data?.get(position)?.address
        holder.txtAdhar.text = data?.get(position)?.aadharNo
        holder.txtVendorName.text = data?.get(position)?.venName
        holder.txtScheduleDate.text = data?.get(position)?.scheduleDate

        //showing data according to types
         if (work_type == "1" || work_type == "2" || work_type == "3") {
            // Work types "1", "2" and "3" label the button for entering details. Any other value,
            // null included, goes to the outer else branch, which labels it as a survey.
            holder.btnSurvey.text = context!!.getResources().getString(R.string.btn_enter_details)

            // A site on hold hides the button, mobile and calendar and shows a fixed "not
            // mentioned" engineer name. Only the exact value "Y" counts as on hold.
            if (data?.get(position)?.isOnHold == "Y")
            {
                holder.txtStatus.setText(context!!.getResources().getString(R.string.txt_on_hold))
                holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.grey_dark_1E))
                holder.btnSurvey.visibility = View.GONE
                holder.txtSiteEnggMobile.visibility = View.GONE
                holder.txtSiteEnggName.text = (context!!.getResources().getString(R.string.text_not_mentioned))
                holder.imgCalendar.visibility = View.GONE
            }

         else {

            holder.txtSiteEnggMobile.text = data?.get(position)?.seMobile
            holder.txtSiteEnggMobile.visibility = View.VISIBLE
            holder.txtSiteEnggName.text = data?.get(position)?.siteEngineerName
            holder.imgCalendar.visibility = View.VISIBLE

            // Only an empty string counts as not verified. For example, a verificationStatus of
            // null or "V" fails this test and shows the survey-done state.
            if (data?.get(position)?.verificationStatus == "")
            {
                // With no schedule date, the button is shown but disabled with the outline
                // background, and the calendar is enabled.
                if (data?.get(position)?.scheduleDate == "" || data?.get(position)?.scheduleDate == null)
                {
                    holder.txtStatus.setText(context!!.getResources().getString(R.string.not_scheduled))
                    holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.grey_dark_1E))
                    holder.btnSurvey.visibility = View.VISIBLE
                    holder.btnSurvey.background = context!!.getResources().getDrawable(R.drawable.chip_out_line_bg)
                    holder.imgCalendar.isEnabled = true
                    holder.btnSurvey.isEnabled = false
                }
                else
                {

                    // With a schedule date, the status text is cleared, the button becomes an
                    // enabled orange button, and the calendar is disabled.
                    holder.txtStatus.setText("")
                    holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.grey_dark_1E))
                    holder.btnSurvey.background = context!!.getResources().getDrawable(R.drawable.bg_orange);
                    holder.btnSurvey.isEnabled = true
                    holder.btnSurvey.visibility = View.VISIBLE
                    holder.imgCalendar.isEnabled = false

                }


            } else {

                // Any non-empty verification status hides the calendar and the button and shows
                // the done label in green.
                holder.imgCalendar.visibility = View.GONE
                holder.txtStatus.setText(context!!.getResources().getString(R.string.lbl_survey_done))
                holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.green_dark))
                holder.btnSurvey.visibility = View.GONE
            }
        }
    }
    else {

             // These fields are set without changing the mobile's visibility, so a recycled view
             // hidden by the on-hold case stays hidden.
             holder.txtSiteEnggMobile.text = data?.get(position)?.seMobile
             holder.txtSiteEnggName.text = data?.get(position)?.siteEngineerName

             // Only jsrInspStatus "1" leaves the inspection pending. Any other value, null
             // included, shows the beneficiary survey-done label.
             if (data?.get(position)?.jsrInspStatus == "1") {
                 holder.imgCalendar.visibility = View.VISIBLE
                 if (data?.get(position)?.scheduleDate == "" || data?.get(position)?.scheduleDate == null) {
                     holder.txtStatus.setText(context!!.getResources().getString(R.string.not_scheduled))
                     holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.grey_dark_1E))
                     holder.btnSurvey.visibility = View.VISIBLE
                     holder.btnSurvey.background = context!!.getResources().getDrawable(R.drawable.chip_out_line_bg)
                     holder.btnSurvey.setText(context!!.getResources().getString(R.string.btn_survey))
                     holder.btnSurvey.isEnabled = false
                     holder.imgCalendar.isEnabled = true
                 } else {

                     holder.txtStatus.setText("")
                     holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.grey_dark_1E))
                     holder.btnSurvey.setText(context!!.getResources().getString(R.string.btn_survey))
                     holder.btnSurvey.background = context!!.getResources().getDrawable(R.drawable.bg_orange);
                     holder.btnSurvey.isEnabled = true
                     holder.btnSurvey.visibility = View.VISIBLE
                     holder.imgCalendar.isEnabled = false

                 }


             }
             else
             {

                 holder.imgCalendar.visibility = View.GONE
                 holder.txtStatus.text = context!!.resources.getString(R.string.lbl_survey_done_benf)
                 holder.txtStatus.setTextColor(context!!.getResources().getColor(R.color.green_dark))
                 holder.btnSurvey.visibility = View.GONE
             }

         }

    // The lambda captures the bind-time position, not adapterPosition. Any exception from a null
    // fragment, a null activity or starting the dial intent is caught and printed.
    holder.txtSiteEnggMobile.setOnClickListener(View.OnClickListener {
        try {
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (data?.get(position)?.seMobile)))
            context!!.getActivity()!!.startActivity(dialIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    })


    // Exceptions, including a null listener, are caught and printed, so a failed forward does not
    // crash the click.
    holder.imgCalendar.setOnClickListener(View.OnClickListener {
        try {
            listener!!.onClickView(holder.adapterPosition)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    })

    // Unlike the calendar click, this forward is not wrapped in try/catch.
    holder.btnSurvey.setOnClickListener(View.OnClickListener
    {


        LTU.LE(TAG,"on survey click")
        listener!!.onSurveyClick(holder.adapterPosition)
    })

}

/**
 * Holds direct references to the card's views, so binding does not call findViewById again.
 */
class BenfSurveyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val cvMain: CardView
    val txtBenfName: TextView
    val txtAddress: TextView
    val txtAdhar: TextView
    val txtVendorName: TextView
    val txtSiteEnggName: TextView
    val txtSiteEnggMobile: TextView
    val txtStatus: TextView
    val txtScheduleDate: TextView
    /**
     * The survey button and the calendar are both TextViews in the layout, so the adapter can set
     * their text, background and enabled state.
     */
    val btnSurvey: TextView
    val imgCalendar: TextView

    init {

        cvMain = itemView.findViewById(R.id.list_item_benf_survey_list_cv_main)
        txtBenfName = itemView.findViewById(R.id.list_item_benf_survey_list_txt_benf_name)
        txtAddress = itemView.findViewById(R.id.list_item_benf_survey_list_txt_address)
        txtAdhar = itemView.findViewById(R.id.list_item_benf_survey_list_txt_adhar)
        txtVendorName = itemView.findViewById(R.id.list_item_benf_survey_list_txt_vendor_name)
        txtSiteEnggName = itemView.findViewById(R.id.list_item_benf_survey_list_txt_site_eng_name)
        txtSiteEnggMobile = itemView.findViewById(R.id.list_item_benf_survey_list_txt_site_eng_mobile)
        txtStatus = itemView.findViewById(R.id.list_item_benf_survey_list_txt_status)
        txtScheduleDate = itemView.findViewById(R.id.list_item_benf_survey_list_txt_schedule_on)
        btnSurvey = itemView.findViewById(R.id.list_item_benf_survey_list_btn_survey)
        imgCalendar = itemView.findViewById(R.id.list_item_benf_survey_list_img_calendar)

    }

}

}
