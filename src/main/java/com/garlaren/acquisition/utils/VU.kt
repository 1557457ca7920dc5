package com.garlaren.acquisition.utils

import android.util.Patterns
import android.widget.EditText

/**
 * Validation helpers. isEmpty is true for a blank field; isEmailId and isPhoneNo are true when the
 * value is NOT valid, which is how every caller reads them.
 */
object VU {

    fun isEmpty(editText: EditText): Boolean {
        return editText.text.toString().trim().isEmpty()
    }

    fun isEmailId(editText: EditText): Boolean {
        return !Patterns.EMAIL_ADDRESS.matcher(editText.text.toString().trim()).matches()
    }

    fun isPhoneNo(editText: EditText): Boolean {
        return !editText.text.toString().trim().matches(Regex("[0-9]{10}"))
    }
}
