/*
 * Defines the key strings under which the app keeps values in preferences, along with nested
 * groups of message texts and numeric or string flag codes, and provides MySP to read and write
 * those values. Strings go through an encrypted preferences file whose master key lives in the
 * Android Keystore; booleans go through the plain default preferences. A value is found again only
 * when the getter is given the same tag string and the same type as the setter used. Each call
 * opens its store again from the supplied Context, so no state is held between calls.
 */
package com.garlaren.acquisition.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Singleton holding constants; most public vals are tag names meant to be passed to the MySP
 * getters and setters.
 */
object ACU {
    private val TAG = "ACU"

    private val APP_NAME = "RestroOnlineBooking"
    private val APP_VERSION = "1"

    private val GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID"
    private val ANALYTICS_PROJECT_ID = "YOUR_ANALYTICS_PROJECT_ID"
    private val FB_ID = "YOUR_FACEBOOK_APP_ID"

    /**
     * Each tag's string text, not the constant's name, identifies the stored entry. Changing that
     * text leaves values saved under the old text unreachable.
     */
    val USER_TOKEN = "user_token"
    val LOGIN_FLAG = "login_flag"
    val USER_ID = "client_id"
    val USER_NAME = "user_name"
    val USER_EMAIL = "user_email"
    val USER_PROFILE = "user_profile"
    val CURR_LAT = "curr_lat"
    val CURR_LONG = "curr_long"
    val ACCURACY = "accuracy"
    val USER_ACTIVE = "user_active"
    val ADHAR_NO = "adhar_no"
    val ACC_NO = "acc_no"
    val ACC_HOLDER_NAME = "acc_holder_name"
    val ACC_TYPE = "acctype"
    val IFSC_CODE = "ifsc"
    val BANK_NAME = "bankname"
    val MICR_CODE = "micrcode"
    val BRANCH_NAME = "branchname"
    val BRANCH_CITY = "branchcity"
    val WORK_VILLAGES = "workvillages"
    val VILLAGE_NAMES = "village_names"
    private val DELIVERY_ADDRESS = "delivery_address"
    private val DELIVERY_ADDRESS_ID = "delivery_address_id"
    val FCM_REG_ID = "fcm_reg_id"
    val SCHEME_NAME = "scheme_name"
    private val SELECTED_PHOTOS = "user_photos"
    val ADDRESS = "address"
    val TALUKA = "taluka"
    private val VILLAGE = "village"
    private val GRAM = "gram"
    val NOTIFICATION_ALERT = "notification_alert"
    val MESSAGE_ALERT = "message_alert"
    val CROP_IMAGE_PATH = "CROP_IMAGE_PATH"
    private val IS_SUBMIT = "is_submit"
    val SELECTED_LOCALE = "selected_local"

    val MOBILE_NO = "mobile_no"
    private val GROUP_ID = "group_id"
    private val DEPT_ID = "dept_id"
    private val DESG_ID = "desg_id"
    val DIST_ID = "dist_id"
    val DIST_NAME = "dist_name"
    val OFFICE_ID = "office_id"
    val FIELD_OFFICE_ID = "field_office_id"
    val SURVEY_IMG = "survey_img"
    private val BENF_ADDRESS = "benf_address"
    private val BENF_ADHAR = "benf_adhar"
    private val BENF_NAME = "benf_name"
    val VERIFICATION_ACQUISITION = "verification_acquisition"
    val TARGET_WORK = "target_work"
    val COMPLETED_WORK = "completed_work"
    val SITE_ID = "site_id"
    val LOGIN_SESSION = "login_session"
    val SELECTED_SCHEME_ID = "selected_scheme_id"
    val SELECTED_QRCODE = "selected_qrcode"
    val SELECTED_PARAM_ID = "selected_param_id"
    val IS_MISSING = "is_missing"
    val REGION_ID = "region_id"
    val ZONE_ID = "zone_id"
    val CIRCLE_ID = "circle_id"
    val DIVISION_ID = "division_id"
    val SUB_DIVISION_ID = "sub_division_id"
    val SECTION_ID = "section_id"
    val DESIGNATION_ID = "designation_id"
    val PLACE_OF_WORKING = "place_of_workking"
    val EMPLOYEE_NUMBER = "employee_number"
    private val DIVISION_NAME = "division_name"
    private val SUB_DIVISION_NAME = "sub_division_name"
    private val SECTION_NAME = "section_name"
    val SELECTED_DISTRICT = "selected_district"
    val SELECTED_TALUKA = "selected_taluka"
    val SELECTED_VILLAGE = "selected_village"
    val SELECTED_PADA = "selected_pada"

    /**
     * Of these texts, only INVALID_EMAIL and EMPTY_FIELD are visible outside this object; every
     * other one is private.
     */
    object MSG {
        private val LOGOUT_DONE = ""
        private val PLEASE_WAIT = "Please wait...."
        private val CONFIGURE = "You are set to go."
        private val SUCCESSFUL = "Wow, you are in now"
        private val NO_INTERNET = "No Internet access."
        private val ERROR_SIGN_IN = "Your User Name/Password seems incorrect, try again"
        private val ERROR_PROCESS = "Some Error occurred, try again."
        private val ERROR_UPDATE = "Error to Upload data"


        val INVALID_EMAIL = "Can you spell check this email address."
        private val CHECK_OUT_EMAIL_ID = "Check your Inbox!"

        val EMPTY_FIELD = "Empty field !."

        private val TITLE = "SignIn"
        private val TITLE_SIGN_IN = "Sign In"
        private val TITLE_JOB_SEARCH = "Job Search"
        private val TITLE_RESUME_SEARCH = "Resume Search"
        private val TITLE_AUDIO = "Audio Recording"
        private val TITLE_SIGN_UP = "Sign Up"
        private val TITLE_FORGET_PASSWORD = "Forget Password"
        private val ADD_ITEMS_IN_CART = "Please add items in cart.!"


        // ---- Buttons
        private val BUTTON_MALE = "Male"
        private val BUTTON_FEMALE = "Female"
        private val BUTTON_SIGN_IN = "SignIn"
        private val BUTTON_SIGN_UP = "SignUp"
        private val BUTTON_SEARCH = "Search"
        private val BUTTON_SEND = "Send"
        private val BUTTON_CANCEL = "Cancel"
        private val BUTTON_UPLOAD = "UPLOAD"
        private val BUTTON_DONE = "Done"
        private val BUTTON_START = "Start"
        private val BUTTON_STOP = "Stop"
        private val BUTTON_BUY = "Buy"
        // ---- Buttons

        private val VERIFY_EMAIL = "Please check inbox and verify your email id"
        private val CHECK_EMAIL_PASSWORD = "User Not found. Please check Email ID Or Password"
        private val ERROR_FIRST_TIME_RECRUITER = "No candidates found yet"
        private val ERROR_FIRST_TIME_CANDIDATE = "Start your search"
        private val MSG_SHARE = "I'm using SampleApp to create audio resume and ask for expert interview advise on the go. Give it a Try!\n" + "https://play.google.com/store/apps/details?id=com.example.sampleapp"
        private val TASK_PENDIN = "Implementation under progress."


    }


    /**
     * FLAG_ONLY_NEW (1) and FLAG_OLD_AND_NEW (2) are the only members readable outside this
     * object, and callers tell them apart by their distinct numbers.
     */
    object FLAG {

        private val RECRUITER = 1

        private val ROLE_ID = "role_id"
        private val FEEDBACK_ID = "feedback_id"
        private val FEEDBACK_MSG = "feedback_msg"
        private val FACEBOOK = "FA"
        private val GOOGLE_PLUS = "GA"
        private val CUSTOM = "CA"

        private val SELECT_PICTURE_REQUEST_CODE = 100
        private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200
        private val FAIL = "fail"
        private val DONE = "done"

        private val INSTER = 1
        private val SELECT = 2
        private val UPDATE = 3
        private val DELETE = 4
        val FLAG_ONLY_NEW = 1
        val FLAG_OLD_AND_NEW = 2
        private val FLAG_OLD_ONLY =3

        private val SELECT_WHERE_ALL = 1
        private val SELECT_WHERE_ID = 2
        private val SELECT_WHERE_DATE_NAME = 3
        private val SELECT_WHERE_NAME = 4
        private val SELECT_WHERE_DATE = 5

    }
    /**
     * No preferences instance is cached here, so every call needs a Context and rebuilds its
     * store.
     */
    object MySP {
        private val FROM_TO = "from_to"
        private val USER_NAME = "user_name"
        private val USER_MOBILE = "user_mobile"
        private val IS_LOGIN = "is_login"
        private val CONSISTENCY_ID = "consistency_id"
        /**
         * Returns the string saved under tag in the encrypted file, or defaultValue when nothing is
         * stored.
         */
        fun getSPString(context: Context?, tag : String, defaultValue : String) : String{
            val perf = PreferenceManager.getDefaultSharedPreferences(context)
            val perf_enc = getEncryptedSharedPreferences(context)
            // A missing tag yields defaultValue, which is non-null. An entry written with
            // setSPString(tag, null) is removed, so a later read also returns defaultValue. A null
            // context throws here, and nothing in this method catches it.
            val v = perf_enc.getString(tag, defaultValue)
            return v!!
        }

        /**
         * Returns true once the edit is queued. It returns false only when building the encrypted
         * store or the edit throws. For example, a null context fails at context!! inside
         * getEncryptedSharedPreferences, and that exception is caught below.
         */
        fun setSPString(context: Context?, tag : String, v : String?) : Boolean {
            val perf = PreferenceManager.getDefaultSharedPreferences(context)
            try {
                val perf_enc = getEncryptedSharedPreferences(context)
                // apply() updates the in-memory copy at once and writes to disk in the background,
                // so a true result does not mean the value has reached storage. Passing null for v
                // removes the tag.
                perf_enc.edit().putString(tag, v).apply()

            }
            catch(e:Exception){
                e.printStackTrace()
                return false
            }
            return true
        }
        // String values are kept in an encrypted preferences file; booleans stay in the default preferences
        fun getEncryptedSharedPreferences(context:Context?):SharedPreferences {
            // Every string tag shares this one file name, so all string values live in the same
            // encrypted file.
            val MY_SP_NAME = "secret_shared_prefs_file"
            // The first call creates an AES-256 GCM key in the Android Keystore; later calls
            // return the alias of that same key.
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            // Key names are encrypted deterministically with AES256_SIV, so the same tag always
            // maps to the same stored name and lookups by tag still work. Values are encrypted
            // with AES256_GCM. context!! throws when the context is null.
            return EncryptedSharedPreferences.create(
                    MY_SP_NAME,
                    masterKeyAlias,
                    context!!,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
        /**
         * Reads the default preferences file, not the encrypted one. A tag written with
         * setSPString is therefore not found here, and the same holds the other way around.
         */
        fun getSPBoolean(context: Context?, tag : String, defaultValue : Boolean) : Boolean {
            val perf = PreferenceManager.getDefaultSharedPreferences(context)
            return perf.getBoolean(tag, defaultValue)
        }

        /**
         * When v is null, v!! throws inside the try. The method then returns false and writes
         * nothing. Otherwise the value is queued with apply() and the method returns true.
         */
        fun setSPBoolean(context: Context?, tag : String, v : Boolean?) : Boolean {
            val perf = PreferenceManager.getDefaultSharedPreferences(context)
            try {
                perf.edit().putBoolean(tag, v!!).apply()
            }
            catch(e:Exception){
                e.printStackTrace()
                return false
            }
            return true
        }
    }
}
