package com.garlaren.acquisition.view.fragments

import android.app.AlertDialog
import android.content.DialogInterface

import com.garlaren.acquisition.R
import com.garlaren.elearning.utils.pdf_table.TableGenerator

internal class ImageClickListener(private val fragment: SurveyReportFragment, private val paramValue: String) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (i) {
            0 -> TableGenerator().printPaperURL(fragment.mContext, "file://" + paramValue)

            1 -> {
                val builder = AlertDialog.Builder(fragment.mContext)

                builder.setTitle(fragment.mContext!!.resources.getString(R.string.select_signature_picture))
                val str = arrayOfNulls<CharSequence>(2)
                str[0] = fragment.mContext!!.getString(R.string.camera)
                str[1] = fragment.mContext!!.getString(R.string.gallery)

                // Both entries call callImagePicker. The lambda's di and i shadow the outer
                // parameters.
                builder.setItems(str) { di, i ->
                    when (i) {
                        0 -> fragment.callImagePicker()
                        1 -> fragment.callImagePicker()
                    }
                }
                val dialog = builder.create()
                dialog.show()


            }


        }
    }
}
