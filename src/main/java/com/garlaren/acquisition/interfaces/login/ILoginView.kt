package com.garlaren.acquisition.interfaces.login

import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.forgot_password.ForgotPasswordModel
import com.garlaren.acquisition.model.login.LoginModel
import com.garlaren.acquisition.model.login.error.LoginErrorModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel

/**
 * @responsibility All LoginView API Responses
 */
interface ILoginView {

    /**
     * This api handles loginApiCall Call API Success Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param loginModel   : LoginModel Variable   : This param is to store LoginModel
     */
    fun onLoginSuccess(tagId: Int, loginModel: LoginModel)

    /**
     * This api handles loginApiCall Call API Failure Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param error   : LoginErrorModel Variable   : This param is to store LoginErrorModel
     */
    fun onLoginError(tagId: Int, error: LoginErrorModel)

    /**
     * This api handles forgotPasswordApiCall  Call API Success Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param forgotPasswordModel   : ForgotPasswordModel Variable   : This param is to store ForgotPasswordModel
     */
    fun onForgotPasswordSuccess(tagId: Int, forgotPasswordModel: ForgotPasswordModel)

    /**
     * This api handles forgotPasswordApiCall  Call API Failure Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param error   : String Variable   : This param is to store error message
     */
    fun onForgotPasswordError(tagId: Int, error: String)


    /**
     * This api handles DistrictVillageListModel  Call API Success Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param distVilListModel   : DistrictVillageListModel Variable   : This param is to store DistrictVillageListModel
     */
    fun onDistrictVillageListSuccess(tagId: Int, distVilListModel: DistrictVillageListModel)

    /**
     * This api handles DistrictVillageListModel  Call API Failure Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param error   : ErrorModel Variable   : This param is to store ErrorModel
     */
    fun onDistrictVillageListError(tagId: Int, error: ErrorModel)


    /**
     * This function handles getSchemeDetails Call API Success Response, with the body parsed into
     * SchemeListModel.
     */
    fun onSchemeListSuccess(tagId: Int, schemeModel: SchemeListModel)

    /**
     * This function handles getSchemeDetails Call API Failure Response, with the error body parsed
     * into ErrorModel.
     */
    fun onSchemeListError(tagId: Int, error: ErrorModel)

    /**
     * This function handles getForceUpdate Call API Success Response. It is called whether or not
     * a user token was sent.
     */
    fun onForceUpdateSuccess(tagId: Int, forceUpdateModel: ForceUpdateModel)

    /**
     * This function handles getForceUpdate Call API Failure Response, with the error body parsed
     * into ErrorModel.
     */
    fun onForceUpdateError(tagId: Int, error: ErrorModel)
}
