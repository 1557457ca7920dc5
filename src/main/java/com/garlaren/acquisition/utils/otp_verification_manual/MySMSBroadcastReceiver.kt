/*
 * Receives SMS Retriever broadcasts, pulls a six-character code out of messages containing "OTP",
 * and forwards it to the listener bound in the companion object. The listener is static, so one
 * bind or unbind affects every receiver instance. A code that arrives while no listener is bound
 * is parsed but not delivered. Timeouts are only logged.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.garlaren.acquisition.utils.LTU

/**
 * This is OTP broadcast receiver class.
 */
class MySMSBroadcastReceiver : BroadcastReceiver() {

    /**
     * Survives between broadcasts on one instance and stays null until a message parses.
     */
    private var str_otp: String? = null
    private var is_otp: Boolean? = true

    override fun onReceive(context: Context, intent: Intent) {
        LTU.LE("TAG", "otp::receive:")
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {

            LTU.LE("TAG", "otp::receive:")
            val extras = intent.extras

            val status = extras!![SmsRetriever.EXTRA_STATUS] as Status?

            when (status!!.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message content
                    val messageBody = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    LTU.LE("TAG", "otp::messageBody:$messageBody")
                    // Take the six characters after the first ':' as the one-time code
                    try {
                        if (messageBody.contains("OTP")) {
                            // For "Your OTP is: 482913 for login", result[1] is " 482913 for
                            // login" and substring(1, 7) yields "482913". A message with no ':'
                            // throws here, is caught, and leaves str_otp unchanged.
                            val result = messageBody.split(":").toTypedArray()
                            val otp = result[1]
                            str_otp = otp.substring(1, 7).trim()

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    LTU.LE("TAG", "otp::$str_otp")
                    if (is_otp == true) {
                        if (null != mListener) {
                            mListener!!.onOTPReceived(str_otp)
                        }
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    // Waiting for SMS timed out
                    LTU.LE("TAG", "otp::timeout:")
                }
            }

        }
    }

    companion object {

        /**
         * Shared by all instances; while it is null, received codes are dropped.
         */
        private var mListener: Common.OTPListener? = null

        fun bindListener(listener: Common.OTPListener?) {
            mListener = listener
        }

        fun unbindListener() {
            mListener = null
        }
    }


}
