package com.garlaren.acquisition.interfaces.bank_details

import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_bank_details.UpdateBankDetails

/**
 * Results of IBankDetailsPresenter calls. Success callbacks get the parsed response model. Error
 * callbacks get an ErrorModel parsed from the error string. requestId tells which request
 * finished.
 */
interface IBankDetailsView {

    /**
     * Method for update Bank Details success
     *
     * @param requestId
     * @param mUpdateBankDetails
     */
    fun onUpdateBankDetailsSuccess(requestId: Int, mUpdateBankDetails: UpdateBankDetails)

    /**
     * Method for Bank Details success
     *
     * @param requestId
     * @param mBankDetailsModel
     */
    fun onBankDetailsSuccess(requestId: Int, mBankDetailsModel: BankDetailsModel)

    /**
     * Method for update Bank Details error
     *
     * @param requestId
     * @param mErrorModel
     */
    fun onUpdateBankDetailsError(requestId: Int, mErrorModel: ErrorModel)

    /**
     * Method for Bank Details error
     *
     * @param requestId
     * @param mErrorModel
     */
    fun onBankDetailsError(requestId: Int, mErrorModel: ErrorModel)
}
