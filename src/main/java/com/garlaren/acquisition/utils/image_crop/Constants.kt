/*
 * Builds the file names and paths under one folder in external storage, once per process, through
 * a lazily created shared instance. The constructor fills both its own fields and the companion's
 * `lateinit` fields, so the companion names and paths can be read only after `instance` has been
 * accessed at least once.
 */
package com.garlaren.acquisition.utils.image_crop

import android.os.Environment

class Constants {


    /**
     * Always "0", so the ID, address and car names come out as, e.g., "ID_0.png".
     */
    private var USER_ID = "0"

   val  BASE_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + "/RMS_Survey/"

    private lateinit var CAR_FILE_NAME: String
    private lateinit var CAR_FILE_PATH: String


    init {
        IDENTITY_PROOF_FILE_NAME = "ID_$USER_ID.png"
        ADDRESS_PROOF_FILE_NAME = "ADD_$USER_ID.png"
        CAR_FILE_NAME = "CAR_$USER_ID.png"
        // The timestamp is taken when the object is built, so through `instance` the profile name
        // stays the same until the process restarts.
        PROFILE_FILE_NAME = "PR_" + System.currentTimeMillis() + ".png"

        IDENTITY_PROOF_FILE_PATH = BASE_FOLDER_PATH + IDENTITY_PROOF_FILE_NAME
        ADDRESS_PROOF_FILE_PATH = BASE_FOLDER_PATH + ADDRESS_PROOF_FILE_NAME
        CAR_FILE_PATH = BASE_FOLDER_PATH + CAR_FILE_NAME
        PROFILE_FILE_PATH = BASE_FOLDER_PATH + PROFILE_FILE_NAME


    }

    companion object {
        private var mConstants: Constants? = null

        lateinit var IDENTITY_PROOF_FILE_NAME: String
        lateinit var ADDRESS_PROOF_FILE_NAME: String
        lateinit var PROFILE_FILE_NAME: String

        lateinit var IDENTITY_PROOF_FILE_PATH: String
        lateinit var ADDRESS_PROOF_FILE_PATH: String
        lateinit var PROFILE_FILE_PATH: String


        /**
         * Builds the object on first access and returns the same one afterwards.
         */
        val instance: Constants?
            get() {
                if (mConstants == null) {
                    mConstants = Constants()
                }
                return mConstants
            }
    }


}
