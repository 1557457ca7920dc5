/*
 * After a successful sign-in, calls the presenter's verifyOtp with fixed "uid" and "t" arguments,
 * then shows a success toast.
 */
package com.garlaren.acquisition.utils.otp_verification_manual

import com.garlaren.acquisition.utils.LTU

internal class SignInSuccessRunnable(private val listener: SignInCompleteListener) : Runnable {
    override fun run() {
        listener.activity.mIOtpVerificationPresenter!!.verifyOtp("uid", "t")
        LTU.TOAST_L(listener.activity, " Verification success")

    }

}
