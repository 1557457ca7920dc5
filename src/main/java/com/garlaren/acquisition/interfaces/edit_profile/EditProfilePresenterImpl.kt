/*
 * Sends edit-profile and profile-picture requests through AsyncInteractor and hands the parsed
 * replies back to the view. The presenter passes itself as the OnRequestListener, so the
 * interactor calls back with the same tag id used for the request. That tag picks which Gson model
 * is parsed and which IEditProfileView method is called. The view must be a MyProfileFragment,
 * whose context is used for the network check, progress and toasts.
 */
package com.garlaren.acquisition.interfaces.edit_profile

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.edit_profile.EditProfileModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_profile_pic.ProfilePicModel
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_EDIT_PROFILE
import com.garlaren.acquisition.utils.AppConstants.TAG_ID_UPDATE_PROFILE_PIC
import com.garlaren.acquisition.utils.AppConstants.URL
import com.garlaren.acquisition.utils.AppConstants.methodPost
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.MyProfileFragment

class EditProfilePresenterImpl(private val mIEditProfileView: IEditProfileView) :OnRequestListener,IEditProfilePresenter {
    private var TAG = "EditProfilePresenterImpl"
    /**
     * Same object as mIEditProfileView, cast in init and kept only for its context.
     */
    private val mMyProfileFragment: MyProfileFragment
    private val mAsyncInteractor: AsyncInteractor
    /**
     * Holds the last parsed reply, overwritten on each completion of its tag.
     */
    private var mEditProfileModel:EditProfileModel?=null
    private var mErrorModel:ErrorModel?=null

    init {
        // Throws ClassCastException when the view passed in is not a MyProfileFragment, so the
        // presenter cannot be built from any other view.
        mMyProfileFragment = mIEditProfileView as MyProfileFragment
        mAsyncInteractor = AsyncInteractor()
    }

    override fun onRequestCompletion(tagId : Int, responseJson : String) {
        // Tags other than the two sent by this presenter match neither branch and are ignored.
        if (tagId == AppConstants.TAG_ID_EDIT_PROFILE){
            Utils.stopProgress(mMyProfileFragment.mContext)
            LTU.LE("Request Completion Response", responseJson)
            // Gson returns null for an empty body, and the !! below then throws before the view is
            // called.
            mEditProfileModel = Gson().fromJson(responseJson, EditProfileModel::class.java)
            mIEditProfileView.onEditProfileSuccess(tagId, mEditProfileModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        }else if (tagId == AppConstants.TAG_ID_UPDATE_PROFILE_PIC){
            Utils.stopProgress(mMyProfileFragment.mContext)
            LTU.LE("Request Completion Response", responseJson)
            val mProfilePicModel = Gson().fromJson(responseJson, ProfilePicModel::class.java)
            mIEditProfileView.onUpdateProfilePicSuccess(tagId,mProfilePicModel!!)
            LTU.LE("Request Completion Response1", responseJson)
        }
    }

    override fun onRequestCompletionError(tagId: Int, error: String) {
        // The error body is parsed as ErrorModel for both tags, and each tag goes to its own view
        // callback.
        if (tagId==AppConstants.TAG_ID_EDIT_PROFILE){
            Utils.stopProgress(mMyProfileFragment.context)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIEditProfileView.onEditProfileError(tagId, mErrorModel!!)
        }else if (tagId==AppConstants.TAG_ID_UPDATE_PROFILE_PIC){
            Utils.stopProgress(mMyProfileFragment.context)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mIEditProfileView.onUpdateProfilePicError(tagId,mErrorModel!!)
        }
    }

    override fun submitEditProfile(name:String, mobile:String, address:String, email:String, image:String, custId:String) {
            // mContext must be non-null or !! throws. When offline, no request is made and no
            // progress is shown, only a toast.
            if (NetworkStatus.checkNetworkStatus(mMyProfileFragment.mContext!!)) {
                Utils.showProgress(mMyProfileFragment.mContext!!)
                // Only four form fields are sent, and mobile goes under the key contact.
                val param = HashMap<String, String>()
                param.put("name", name)
                param.put("contact", mobile)
                param.put("address", address)
                param.put("email", email)
                mAsyncInteractor.validateCredentialsAsync(this,
                        methodPost, TAG_ID_EDIT_PROFILE, URL.EDIT_PROFILE.url,
                        param)
            } else {
                Utils.showToast(mMyProfileFragment.mContext!!, "Please connect to internet")
            }
    }

    override fun updateProfilePic(profile_pic:String) {
        if (NetworkStatus.checkNetworkStatus(mMyProfileFragment.mContext!!)) {
            LTU.LE("IN EDIT PROFILE PRESNTER IMPL","SUBMIT EDIT PROFILE")
            Utils.showProgress(mMyProfileFragment.context)
            // Only the image part is sent; no plain form parameters
            var param: MutableMap<String, String>? = null
            var image: MutableMap<String,String>?
            try {
                // The part map has one entry, keyed profile_pic, holding the string passed in.
                image = HashMap()
                image.put("profile_pic",profile_pic)
                mAsyncInteractor.validateCredentialsMultipartAsync(this,
                        methodPost, TAG_ID_UPDATE_PROFILE_PIC, URL.UPDATE_PROFILE_PIC.url,
                        param, image)
            }catch (e:OutOfMemoryError){
                e.printStackTrace()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
