package com.garlaren.acquisition.interfaces.login

/**
 * @responsibility All LoginView Presenters/ILoginPresenter API Calls
 */
interface ILoginPresenter {

    /**
     * This api makes loginApiCall API Call
     *
     * @param email    : String Variable : This param is to store email
     * @param password : String Variable : This param is to store password
     */
    fun loginApiCall(email: String, password: String)

    /**
     * This api makes forgotPasswordApiCall API Call
     *
     * @param email    : String Variable : This param is to store email
     */
    fun forgotPasswordApiCall(email: String)

    /**
     * This api get all scheme
     */
    fun getSchemeDetails(po_id:String)

    /**
     * This api get force update
     */
    fun getForceUpdate()
}
