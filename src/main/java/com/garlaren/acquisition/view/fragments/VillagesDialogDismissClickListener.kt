package com.garlaren.acquisition.view.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class VillagesDialogDismissClickListener(private val dialog: Ref.ObjectRef<Dialog?>) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // Throws if the ref still holds null when clicked.
        // The dialog must be assigned to the ref before any click.
        dialog.element!!.dismiss()
    }
}
