/*
 * Closes the BottomSheetDialog it was given when any view it is set on is clicked.
 */
package com.garlaren.acquisition.view.fragments

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
