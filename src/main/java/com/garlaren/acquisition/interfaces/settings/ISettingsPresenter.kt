/*
 * Declares the one password-change request a settings presenter must handle.
 */
package com.garlaren.acquisition.interfaces.settings

interface ISettingsPresenter {
    fun changePassword(old_password: String, new_password: String)
}
