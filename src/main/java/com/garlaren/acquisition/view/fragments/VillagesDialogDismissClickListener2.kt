package com.garlaren.acquisition.view.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class VillagesDialogDismissClickListener2(private val dialog: Ref.ObjectRef<Dialog?>) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // Throws if the ref still holds null when clicked.
        dialog.element!!.dismiss()
    }
}
