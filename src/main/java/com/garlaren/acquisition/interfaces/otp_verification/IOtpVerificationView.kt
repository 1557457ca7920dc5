/*
 * Callbacks a presenter uses to hand each request's parsed result or error back to its screen, as
 * one success and one error method per request. tagId carries the request's tag constant, so one
 * screen can tell the calls apart.
 */
package com.garlaren.acquisition.interfaces.otp_verification

import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.resend_otp.ResendOtpModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.verify_otp.VerifyOtpModel

interface IOtpVerificationView {
    fun onVerifyOtpSuccess(tagId: Int, model: VerifyOtpModel)
    /**
     * The error is nullable here and for resend, unlike the two list error callbacks.
     */
    fun onVerifyOtpError(tagId: Int, error: ErrorModel?)
    fun onResendOtpSuccess(tagId: Int, model: ResendOtpModel)
    fun onResendOtpError(tagId: Int, error: ErrorModel?)
    fun onSchemeListSuccess(tagId: Int,model:SchemeListModel)
    fun onSchemeListError(tagId:Int,error:ErrorModel)
    fun onDistrictVillageListSuccess(tagId: Int, model: DistrictVillageListModel)
    fun onDistrictVillageListError(tagId: Int, error: ErrorModel)
}
