/*
 * Shows schemes as cards with a name, a type and a logo loaded through Utils.loadImage, and sends
 * a tapped row's position to the dashboard. The dashboard is cast to IOnClickListener on each
 * bind, so it must implement that interface before any row is shown. The data list is nullable in
 * the constructor but is asserted non-null when counting and binding rows.
 */
package com.garlaren.acquisition.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.model.scheme_list.Datum
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.activity.MainDashboard

class SchemeListAdapter(private val context: MainDashboard?, private var data: List<Datum>?) :
    RecyclerView.Adapter<SchemeListAdapter.SchemeListViewHolder>() {

    var listener: IOnClickListener? = null
        private set


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : SchemeListViewHolder {

        // scheme list item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_scheme, parent, false)
        return SchemeListViewHolder(view)
    }

    override fun getItemCount(): Int {
        // data must be non-null by the time RecyclerView asks for the count, or this assertion
        // throws.
        return data!!.size
    }

    override fun onBindViewHolder(holder: SchemeListViewHolder, position: Int) {
        listener = context as IOnClickListener
        holder.txtSchemeName.text = data?.get(position)?.schemeName
        holder.txtType.text = data?.get(position)?.schemeType

        // Both the context and the row's logo are asserted non-null, so every scheme shown needs a
        // logo value.
        Utils.loadImage(context!!, data?.get(position)?.logo!!, holder.imgIcon)
        // adapterPosition is read when the tap happens, not at bind time, so it reflects any moves
        // since binding; it is RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener!!.onClickView(holder.adapterPosition) }
    }

    interface IOnClickListener {
        fun onClickView(pos: Int)
    }

    class SchemeListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cvMain: CardView = itemView.findViewById(R.id.list_item_scheme_cv_stores)

        val imgIcon: ImageView = itemView.findViewById(R.id.list_item_scheme_img_icon)

        val txtSchemeName: TextView = itemView.findViewById(R.id.list_item_scheme_txt_name)

        val txtType: TextView = itemView.findViewById(R.id.list_item_scheme_txt_description)

    }

}
