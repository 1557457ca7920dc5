/*
 * A shared singleton dialog click listener whose onClick does nothing for any button.
 */
package com.garlaren.acquisition.view.fragments

import android.content.DialogInterface

internal object OnCheckChangeNoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        //no OP
    }
}
