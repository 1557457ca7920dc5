/*
 * Callbacks through which a settings screen receives the parsed success or error of a password
 * change.
 */
package com.garlaren.acquisition.interfaces.settings

import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.settings.SettingsModel

interface ISettingsView {
    fun onChangePasswordSuccess(tagId: Int, mSettingsModel: SettingsModel)
    fun onChangePasswordError(tagId: Int, mErrorModel: ErrorModel)
}
