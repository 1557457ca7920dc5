/*
 * Holds app-wide constants: integer tag IDs, HTTP method names, the web service host and the local
 * folder for beneficiary images. The object's init block picks the host before the nested URL enum
 * is first used, and each enum entry builds its full endpoint by appending its path to that host
 * plus a fixed service segment. The IFSC lookup URL and the live host can be overridden through
 * JVM system properties, and the built-in defaults apply when a property is unset.
 */
package com.garlaren.acquisition.utils

import android.os.Environment

object AppConstants {

    val TAG_ID_LOGIN = 200
    val TAG_ID_FORGOT_PASSWORD = 202
    val TAG_ID_EDIT_PROFILE = 203
    val TAG_ID_CHANGE_PASSWORD = 204
    private val TAG_ID_NOTIFICATION_LIST = 214

    val TAG_ID_SALES_REPORT = 216
    val TAG_ID_SUBMIT_WORK = 217
    val TAG_ID_SURVEY_LIST = 218
    val TAG_ID_SCHEME_LIST = 219
    val TAG_ID_DISTRICT_VILLAGE_LIST = 220
    val TAG_ID_USER_REGISTRATION = 221
    val TAG_ID_BANK_DETAILS = 222
    val TAG_ID_USER_ACTIVE_STATUS = 223
    val TAG_ID_DISTRICT_LIST = 224
    val TAG_ID_TALUKA_LIST = 225
    val TAG_ID_VILLAGE_LIST = 226
    val TAG_ID_VERIFY_OTP = 227
    val TAG_ID_RESEND_OTP = 228
    val TAG_ID_UPDATE_BANK_DETAILS = 229
    val TAG_ID_UPDATE_PROFILE_PIC = 230
    val TAG_ID_SCHEDULE_DATE = 231
    val TAG_ID_FORCE_UPDATE = 232
    val TAG_ID_REGION_LIST = 233
    val TAG_ID_ZONE_LIST = 234
    val TAG_ID_CIRCLE_LIST = 235
    val TAG_ID_SUBDIVISION_LIST = 236
    val TAG_ID_DIVISION_LIST = 237
    val TAG_ID_SECTION_LIST = 238
    val TAG_ID_VERIFY_EMP_NO = 239
    val TAG_ID_UPDATE_PADA_STATUS = 240

    /**
     * Selects which host the init block assigns; with true, the system property or its live
     * default is used.
     */
    val IS_LIVE_BUILD = true
    val IFSC_URL: String = System.getProperty("acquisition.ifsc_url", "https://ifsc.razorpay.com/")
    val methodGet = "GET"
    private val methodDelete = "DELETE"
    val methodPost = "POST"
    private val methodPut = "PUT"
    private val methodMultipart = "MULTIPART"

    /**
     * Has no initializer and is assigned only in the init block below, which runs when the object
     * is first accessed.
     */
    private var WEBSERVICE_HOST: String
    private var BASE_URL: String

    init {

        // Live builds talk to the production host, others to the UAT host
        if (IS_LIVE_BUILD) {
            WEBSERVICE_HOST = System.getProperty("acquisition.base_url", "https://live-portal.example/ws/")
        } else {
            WEBSERVICE_HOST = "http://uat-server.example/app-uat/ws/"
        }
        BASE_URL = WEBSERVICE_HOST

    }

    /**
     * Each entry's constructor argument is only its endpoint path, not a full URL.
     */
    enum class URL(url: String) {

        LOGIN("po_login"),
        FORGOT_PASSWORD("forgot_password"),
        CHANGE_PASSWORD("change_password"),
        EDIT_PROFILE("edit_profile"),
        NOTIFICATION_LIST("get_notifications"),
        SALES_REPORT("sales_dashboard_count"),
        SUBMIT_WORK("benef_register"),

        SUBMIT_JSR_INSPECTION("save_jsr_inspection"),

        SURVEY_LIST("save_site_data"),
        SCHEME_LIST("get_po_scheme"),
        DISTRICT_VILLAGE("get_assign_location"),
        USER_REGISTRATION("lineman_register"),
        BANK_DETAILS("get_po_district"),
        GET_ACTIVE_STATUS("check_user_status"),
        GET_DISTRICT("get_districts"),
        GET_TALUKA("get_taluka"),
        VILLAGE_LIST("get_village"),
        VERIFY_OTP("verify_cust_otp"),
        RESEND_OTP("send_otp"),
        UPDATE_BANK_DETAILS("update_user_bank_details"),
        UPDATE_PROFILE_PIC("update_user_pro_pic"),
        SCHEDULE_DATE("update_lm_schedule"),
        FORCE_UPDATE("get_app_version"),
        REGION_LIST("get_region_list"),
        ZONE_LIST("get_zone_list"),
        CIRCLE_LIST("get_circle_list"),
        DIVISION_LIST("get_circle_wise_division"),
        SUBDIVISION_LIST("get_division_wise_subdiv"),
        SECTION_LIST("get_sections"),
        VERIFY_EMP_NO("lineman_info_by_emp_no"),
        UPDATE_PADA_STATUS("update_pada_status");


        /**
         * These initializers run before the init block because of declaration order; moving init
         * above them would build each URL from a null baseUrl.
         */
        private var SERVICE_URL = "acquisition/"
        private var baseUrl = BASE_URL + SERVICE_URL

        // Full endpoint: base URL + service path + endpoint name
        val url: String

        init {
            // For LOGIN this yields the host, then acquisition/, then po_login.
            this.url = baseUrl + url
        }

        companion object

    }

    /**
     * Computed during object initialization, so it reflects the external storage directory at the
     * first access of AppConstants.
     */
    val BASE_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + "/RMS_Survey/Benf_images/"
}
