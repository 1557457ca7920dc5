package com.garlaren.acquisition.interfaces.edit_profile

/**
 * @responsibility All EditProfileView Presenters/IEditProfilePresenter API Calls
 */
interface IEditProfilePresenter {

    /**
     * This function makes submitEditProfile API Call
     *
     * @param name : String Variable   : This param is to store name
     * @param mobile : String Variable : This param is to store mobile
     * @param address : String Variable  : This param is to store address
     * @param email : String Variable : This param is to store email
     * @param image : String Variable : This param is to store image
     * @param custId : String Variable :This param is to store store custId
     */
    fun submitEditProfile(name: String, mobile: String, address: String,
                          email: String, image: String, custId: String)

    /**
     * This function makes updateProfilePic API Call
     *
     * @param profile_pic : String Variable   : This param is to store  image
     */
    fun updateProfilePic(profile_pic:String)

}
