/*
 * Declares the requests an OTP verification screen makes of its presenter: resend, verify, and two
 * lookups.
 */
package com.garlaren.acquisition.interfaces.otp_verification

interface IOtpVerificationPresenter {
    fun resendOtp(value: String?)
    fun verifyOtp(isReg: String?, otpCode: String?)
    fun getSchemeDetails(s: String)
    fun getDistrictVillageList(poId: String)
}
