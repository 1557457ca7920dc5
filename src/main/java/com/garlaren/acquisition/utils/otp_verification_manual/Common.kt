package com.garlaren.acquisition.utils.otp_verification_manual

/**
 * This is Common for OTP listener.
 */
 interface Common {

    interface OTPListener {
        /**
         * Receives the parsed code, or null when no message so far yielded one.
         */
        fun onOTPReceived(otp: String?)
    }
}
