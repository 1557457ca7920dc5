/*
 * Lists villages, each with a checkbox, and passes checkbox clicks to the dashboard as (position,
 * 1 or 0). onBindViewHolder ticks the box and colours the name from the row's isSelected and
 * isWatersheds flags, which are compared as the string "1". The adapter never changes its own data
 * on a click, so the dashboard has to update the list and hand it back through updateData.
 */
package com.garlaren.acquisition.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.village_list.Datum
import com.garlaren.acquisition.view.activity.MainDashboard

/**
 * Village choice rows; each click is reported to mContext, the dashboard, as its IOnClickListener.
 */
class MultiVillageChooseActivityAdapter(private val mContext: MainDashboard, private var data: List<Datum>) :
    RecyclerView.Adapter<MultiVillageChooseActivityAdapter.VerificationReportViewHolder>() {

    /**
     * Reassigned from mContext on every bind and stays null until the first row is bound; the
     * private setter keeps other classes from replacing it.
     */
    var listener: IOnClickListener? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : VerificationReportViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.list_item_choose_villages, parent, false)
        return VerificationReportViewHolder(view)
    }

    override fun onBindViewHolder(holder: VerificationReportViewHolder, position: Int) {
        listener = mContext
        // Read once at bind time and captured by the click lambda, so a click reports the position
        // the row had when it was last bound.
        val pos = holder.adapterPosition
        holder.txtName.text = data[pos].village
        // Example: isSelected "1" with isWatersheds "1" gives a ticked box and grey_600 text;
        // isSelected "1" with isWatersheds "0" gives ticked and black; any other isSelected gives
        // unticked and black whatever isWatersheds holds.
        if (data[pos].isSelected.equals("1", ignoreCase = false)) {
            holder.chkSelect.isChecked = true
            if (data[pos].isWatersheds.equals("1", ignoreCase = false)) {
                holder.txtName.setTextColor(mContext.resources.getColor(R.color.grey_600))
            } else {
                holder.txtName.setTextColor(mContext.resources.getColor(R.color.black))
            }
        } else {
            holder.txtName.setTextColor(mContext.resources.getColor(R.color.black))
            holder.chkSelect.isChecked = false
        }
        // The position is also stored on the checkbox as its tag.
        holder.chkSelect.tag = position
        holder.chkSelect.setOnClickListener {
            // The CheckBox has already toggled when its click listener runs, so isChecked is the
            // new state: ticked sends 1, cleared sends 0.
            if (holder.chkSelect.isChecked) {
                listener!!.onCheckChange(pos, 1)
            } else {
                listener!!.onCheckChange(pos, 0)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only swaps the list reference; the caller must call a notify method afterwards so that
     * visible rows rebind and getItemCount reflects the new size.
     */
    fun updateData(data: List<Datum>) {
        this.data = data
    }

    /**
     * checked uses 1 and 0 to match the "1" string flag that the rows are read with.
     */
    interface IOnClickListener {
        fun onCheckChange(pos: Int, checked: Int)
    }

    class VerificationReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtName: TextView = itemView.findViewById(R.id.list_item_choose_villages_txt_name)

        val chkSelect: CheckBox = itemView.findViewById(R.id.list_item_choose_villages_chk)
    }
}
