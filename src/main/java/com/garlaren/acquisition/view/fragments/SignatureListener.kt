/*
 * Keeps the signature dialog's save and clear buttons enabled only while the pad holds a drawing.
 * Completing a signature enables both buttons, and clearing disables them.
 */
package com.garlaren.acquisition.view.fragments

import android.view.View
import android.widget.Button

import com.github.gcacace.signaturepad.views.SignaturePad
import com.garlaren.acquisition.R

internal class SignatureListener(private val dialogView: View) : SignaturePad.OnSignedListener {

    override fun onStartSigning() {
        // Event triggered when the pad is touched
    }

    override fun onSigned() {
        dialogView.findViewById<Button>(R.id.dialog_signature_btn_save).isEnabled = true
        dialogView.findViewById<Button>(R.id.dialog_signature_btn_clear).isEnabled = true
    }

    override fun onClear() {
        dialogView.findViewById<Button>(R.id.dialog_signature_btn_save).isEnabled = false
        // A blank pad therefore cannot be saved or cleared again until something is drawn.
        dialogView.findViewById<Button>(R.id.dialog_signature_btn_clear).isEnabled = false
    }
}
