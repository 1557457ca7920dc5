package com.garlaren.acquisition.interfaces.bank_details

/**
 * Starts the bank-detail requests. Results come back through IBankDetailsView, with the request id
 * repeated.
 */
interface IBankDetailsPresenter {

    /**
     * Method for Update Bank Details
     *
     * @param account_number
     * @param account_holder_name
     * @param account_type
     * @param ifsc_code
     * @param bank_name
     * @param micr_code
     * @param branch_name
     * @param branch_city
     */
    fun updateBankDetails(
        account_number: String, account_holder_name: String, account_type: String,
        ifsc_code: String,
        bank_name: String, micr_code: String, branch_name: String, branch_city: String
    )

    /**
     * Method for fetching Bank Details by IFSC code
     *
     */
    fun bankDetails(ifsc_code: String)
}
