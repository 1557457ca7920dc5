package com.garlaren.acquisition.utils

import android.util.Patterns
import android.widget.EditText

/**
 * Validation helpers: each is true when the field is blank or holds no valid value.
 */
object VU {

    fun isEmpty(editText: EditText): Boolean {
        return editText.text.toString().trim().isEmpty()
    }

    fun isInvalidEmail(editText: EditText): Boolean {
        return !Patterns.EMAIL_ADDRESS.matcher(editText.text.toString().trim()).matches()
    }

    fun isInvalidPhoneNo(editText: EditText): Boolean {
        return !editText.text.toString().trim().matches(Regex("[0-9]{10}"))
    }
}
