package com.garlaren.acquisition.interfaces.edit_profile

import com.garlaren.acquisition.model.edit_profile.EditProfileModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_profile_pic.ProfilePicModel

/**
 * @responsibility All EditProfileView API Responses
 */
interface IEditProfileView {
    /**
     * This function handles submitEditProfile Call API Success Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param loginModel   : EditProfileModel Variable   : This param is to store EditProfileModel
     */
    fun onEditProfileSuccess(tagId: Int, loginModel: EditProfileModel)

    /**
     * This function handles submitEditProfile Call API Failure Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param error    : ErrorModel Variable   : This param is to store ErrorModel
     */
    fun onEditProfileError(tagId: Int, error: ErrorModel)

    /**
     * This function handles updateProfilePic Call API Success Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param loginModel   : ProfilePicModel Variable   : This param is to store ProfilePicModel
     */
    fun onUpdateProfilePicSuccess(tagId: Int, loginModel: ProfilePicModel)

    /**
     * This function handles updateProfilePic Call API Failure Response
     *
     * @param tagId    : Integer Variable : This param is to store tag id
     * @param error    : ErrorModel Variable   : This param is to store ErrorModel
     */
    fun onUpdateProfilePicError(tagId: Int, error: ErrorModel)

}
