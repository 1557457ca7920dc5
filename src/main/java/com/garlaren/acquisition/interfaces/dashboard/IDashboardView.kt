/*
 * Callback contract through which the dashboard presenter delivers each request's outcome. Every
 * request kind has a success method taking its parsed model and an error method. Each method also
 * gets the request's tag id.
 */
package com.garlaren.acquisition.interfaces.dashboard

import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.force_update.ForceUpdateModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.sales_report.SalesReportModel
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.model.village_list.VillageListModel

interface IDashboardView {
    fun onSaleReportSuccess(tagId: Int, mModel: SalesReportModel)
    /**
     * Receives the server's error body already parsed into an ErrorModel.
     */
    fun onSaleReportError(tagId: Int, mModel: ErrorModel)
    fun onRegistrationSuccess(tagId: Int, mModel: RegistrationModel)
    fun onRegistrationError(tagId: Int, mModel: ErrorModel)
    fun onBankDetailsSuccess(tagId: Int, mModel: BankDetailsModel)
    /**
     * Receives the unparsed error text, because the presenter does not parse bank-details
     * failures.
     */
    fun onBankDetailsError(tagId: Int, mModel: String)
    fun onTalukaListSuccess(tagId: Int, mModel: TalukaListModel)
    fun onTalukaListError(tagId: Int, mModel: ErrorModel)
    /**
     * The village list reply is parsed into VillageListModel before this is called.
     */
    fun onGetVillagesSuccess(tagId: Int, mModel: VillageListModel)
    fun onGetVillagesError(tagId: Int, mModel: ErrorModel)
    /**
     * Called with the parsed force-update reply; that request shows no progress dialog.
     */
    fun onForceUpdateSuccess(tagId: Int, mModel: ForceUpdateModel)
    fun onForceUpdateError(tagId: Int, mModel: ErrorModel)
}
