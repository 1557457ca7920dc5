/*
 * Sends info and error logs under one fixed tag, joining the two message parts with a space, and
 * shows short toasts centered vertically, keeping each in a shared field that the next call
 * overwrites.
 */
package com.garlaren.acquisition.utils

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.Toast

object LTU {

    private var TAG = "Demo App"
    private var toast: Toast? = null

    fun LI(msg1: String, msg2: String) {
        Log.i(TAG, "$msg1 $msg2")
    }

    fun LE(msg1: String, msg2: String) {
        Log.e(TAG, "$msg1 $msg2")
    }

    /**
     * Only msg2 is displayed.
     */
    fun TIS(context: Context?, msg1: String, msg2: String) {
        toast = Toast.makeText(context, msg2, Toast.LENGTH_SHORT)
        toast!!.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast!!.show()
    }

    fun TOAST_L(context: Context?, s: String?) {
        toast = Toast.makeText(context, s, Toast.LENGTH_SHORT)
        toast!!.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast!!.show()
    }
}
