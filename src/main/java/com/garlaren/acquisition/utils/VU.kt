package com.garlaren.acquisition.utils

import android.util.Patterns
import android.widget.EditText

/**
 * Validation helpers. isEmpty is true for a blank field; isEmailId and isPhoneNo are true when the
 * value is NOT valid, which is how every caller reads them.
 */
object VU {

    fun isEmpty(e: EditText): Boolean {
        return e.text.toString().trim().isEmpty()
    }

    fun isEmailId(e: EditText): Boolean {
        return !Patterns.EMAIL_ADDRESS.matcher(e.text.toString().trim()).matches()
    }

    fun isPhoneNo(e: EditText): Boolean {
        return !e.text.toString().trim().matches(Regex("[0-9]{10}"))
    }
}
