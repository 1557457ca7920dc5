/*
 * Wipes the drawing from the signature pad inside the dialog view it holds whenever the view it
 * listens to is clicked.
 */
package com.garlaren.acquisition.view.fragments

import android.view.View

import com.github.gcacace.signaturepad.views.SignaturePad
import com.garlaren.acquisition.R

internal class ClearClickListener(private val dialogView: View) : View.OnClickListener {

    override fun onClick(view: View) {
        dialogView.findViewById<SignaturePad>(R.id.dialog_signature_signature_pad).clear()
    }
}
