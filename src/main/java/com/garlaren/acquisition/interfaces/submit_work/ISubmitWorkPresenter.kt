/*
 * Declares the work upload screen's two actions: uploading a survey record and updating a pada's
 * status, with every value passed as a string.
 */
package com.garlaren.acquisition.interfaces.submit_work

/**
 * Work upload actions; results come back through ISubmitWorkView callbacks.
 */
interface ISubmitWorkPresenter {

    /**
     * Every argument is a nullable string, photos and signatures included, so a caller may leave
     * any of them null; flags such as is_network_avail and is_approve are strings, not booleans.
     */
    fun submitWork(scheme_id: String?, site_id: String?, district_id: String?, acquisition_fields: String?,
                   officer_sign: String?, officer_name: String?, benef_sign: String?, benef_name: String?,
                   site_lat_long: String?, site_address: String?,
                   photo_1: String?, photo_2: String?, photo_3: String?, photo_4: String?,
                   photo_5: String?, photo_6: String?,
                   verification_remark: String?, se_name: String?, se_sign: String?, photo_1_landmark: String?,
                   photo_2_landmark: String?, photo_3_landmark: String?, verification_data: String?,
                   is_network_avail: String?, network_sims: String?,
                   survey_status: String?, benef_relation: String?, acqui_date: String?,
                   discrepancy: String?, report_type: String?, is_approve: String?, approve_comment: String?,
                   upload_copy: String?, site_accuracy: String?)

    /**
     * Unlike submitWork, all three arguments are non-null strings.
     */
    fun updatePadaStatus(po_id: String, scheme_id: String, pada_data: String)
}
