package com.garlaren.acquisition.interfaces.submit_work

/**
 * Work upload actions; results come back through ISubmitWorkView callbacks.
 */
interface ISubmitWorkPresenter {

    fun submitWork(scheme_id: String?, unused1: String?, unused2: String?, acquisition_fields: String?,
                   officer_sign: String?, officer_name: String?, benef_sign: String?, benef_name: String?,
                   site_lat_long: String?, unused3: String?,
                   photo_1: String?, photo_2: String?, photo_3: String?, photo_4: String?,
                   photo_5: String?, photo_6: String?,
                   unused4: String?, unused5: String?, unused6: String?, unused7: String?,
                   unused8: String?, unused9: String?, unused10: String?,
                   is_network_avail: String?, network_sims: String?,
                   unused11: String?, unused12: String?, acqui_date: String?,
                   unused13: String?, unused14: String?, unused15: String?, unused16: String?,
                   unused17: String?, site_accuracy: String?)

    fun updatePadaStatus(po_id: String, scheme_id: String, pada_data: String)
}
