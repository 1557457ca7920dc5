/*
 * Decrypts Base64 text with AES under a key built from a fixed 16-byte constant. It returns the
 * plain text, or null when the input is null or when decoding or decryption fails.
 */
package com.garlaren.acquisition.utils

import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class MyClass  {
    object DarKnight {

        private val SALT = "AES_KEY_16_BYTES".toByteArray()
        private val X = DarKnight::class.java.simpleName

        /**
         * A new SecretKeySpec is built on each read. AES needs 16, 24 or 32 key bytes, and the
         * constant supplies 16.
         */
        val salt: Key
            get() = SecretKeySpec(SALT, "AES")

        fun getDecrypted(s: String?): String? {
            var result: String? = null
            if(s == null){
                return s
            }
            val key = salt
            val cipher: Cipher?
            try {
                cipher = Cipher.getInstance("AES")
                cipher!!.init(Cipher.DECRYPT_MODE, key)
                // Decoding and decryption both throw on bad Base64, bad padding or a wrong key.
                // The catch then leaves result null.
                val decryptVal = cipher.doFinal(Base64.decode(s, Base64.DEFAULT))
                result = String(decryptVal)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }
    }
}
