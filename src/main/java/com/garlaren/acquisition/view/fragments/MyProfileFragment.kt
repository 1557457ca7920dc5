/*
 * Shows the signed-in user's profile from shared preferences, lets the user edit and submit it,
 * and replaces the profile picture. Clicks on the fragment's views are validated and then handed
 * to an edit-profile presenter. The presenter answers through the IEditProfileView callbacks,
 * which write the saved values back to preferences and signal the dashboard. A new picture goes
 * through three steps in order: the photo picker, then ImageCropActivity with request code 4, then
 * an upload through the presenter. Preferences are the shared state between this screen, the crop
 * activity and the dashboard.
 */
package com.garlaren.acquisition.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.interfaces.edit_profile.EditProfilePresenterImpl
import com.garlaren.acquisition.interfaces.edit_profile.IEditProfilePresenter
import com.garlaren.acquisition.interfaces.edit_profile.IEditProfileView
import com.garlaren.acquisition.model.edit_profile.EditProfileModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_profile_pic.ProfilePicModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.CROP_IMAGE_PATH
import com.garlaren.acquisition.utils.ACU.MOBILE_NO
import com.garlaren.acquisition.utils.ACU.MSG.INVALID_EMAIL
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.ACU.MySP.getSPString
import com.garlaren.acquisition.utils.ACU.USER_EMAIL
import com.garlaren.acquisition.utils.ACU.USER_NAME
import com.garlaren.acquisition.utils.LTU.LE
import com.garlaren.acquisition.utils.LTU.TOAST_L
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.Utils.Companion.hideKeyboard
import com.garlaren.acquisition.utils.VU.isInvalidEmail
import com.garlaren.acquisition.utils.VU.isInvalidPhoneNo
import com.garlaren.acquisition.utils.image_crop.ImageCropActivity
import com.garlaren.acquisition.view.activity.MainDashboard

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import kotlinx.android.synthetic.main.fragment_my_profile.view.*

import java.io.File
import java.util.ArrayList

class MyProfileFragment : Fragment(), View.OnClickListener, IEditProfileView {
    /**
     * Assigned in initUI, so it stays null until onCreateView has run; the many mContext!! calls
     * depend on that order.
     */
    internal var mContext: Context? = null
    private var mIEditProfilePresenter: IEditProfilePresenter? = null

    /**
     * Set in onCreateView before initUI reads any view through it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    /**
     * Filled from the CROP_IMAGE_PATH preference when the crop activity returns, not from the
     * result Intent.
     */
    private var croppedFilePath: String? = ""
    private var TAG = "MyProfileFragment"
    private val IMAGE_CAPTURE_CODE = 101
    private val IMAGE_PICK_CODE = 102
    private var profilePicPath = ""
    private var photo_path = ""
    private val PIC_CROP = 1
    /**
     * Each crop result with a non-empty path is appended here, so the list grows by one per
     * completed crop.
     */
    private val arrPhotoPaths = ArrayList<String>()
    /**
     * Passed to the picker as its preselected files; the shown code only reads it.
     */
    private val arrPhotoPathsUri = ArrayList<Uri>()
    /**
     * The request code that onRequestPermissionsResult matches before acting on a grant.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Unchecks every item in the host activity's navigation drawer so that no entry
            // appears selected on this screen. A missing activity or nav_view throws, and the
            // catch below only logs it.
            for (i in 0 until activity!!.findViewById<NavigationView>(R.id.nav_view).menu.size()) {
                activity!!.findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (arguments != null) {
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false)
        // initUI reads views through rootView, so it has to run after the inflate above.
        initUI()
        return rootView
    }

    fun initUI() {
        mContext = context
        // The presenter keeps this fragment as its view, so the results of both the profile submit
        // and the picture upload come back through the callbacks below.
        mIEditProfilePresenter = EditProfilePresenterImpl(this)
        rootView.fragment_my_profile_edt_email.setText(MySP.getSPString(mContext, USER_EMAIL, ""))
        rootView.fragment_my_profile_edt_location.setText(MySP.getSPString(mContext, ACU.ADDRESS, ""))
        // A stored mobile number that is null or the literal text "null" shows as an empty field
        // instead of the word "null".
        if (MySP.getSPString(mContext, MOBILE_NO, "").equals(null) || MySP.getSPString(mContext, MOBILE_NO, "").equals("null")) {
            rootView.fragment_my_profile_edt_mobile.setText("")
        } else {
            rootView.fragment_my_profile_edt_mobile.setText(MySP.getSPString(mContext, MOBILE_NO, ""))
        }
        rootView.fragment_my_profile_edt_first_name.setText(MySP.getSPString(mContext, USER_NAME, ""))
        rootView.fragment_my_profile_txt_user_name.setText(MySP.getSPString(mContext, USER_NAME, ""))
        rootView.fragment_my_profile_txt_user_location.setText(MySP.getSPString(mContext, ACU.ADDRESS, ""))
        val profileImagePath = MySP.getSPString(mContext, ACU.USER_PROFILE, "")
        // Loads the stored profile picture value into the avatar. An empty preference passes "" to
        // Utils.loadImage.
        Utils.loadImage(mContext!!, profileImagePath, rootView.fragment_my_profile_img_profile_pic)
        rootView.fragment_my_profile_img_toolbar_back.setOnClickListener(this)
        rootView.fragment_my_profile_txt_update_profile.setOnClickListener(this)
        rootView.fragment_my_profile_ll_edit.setOnClickListener(this)
    }

    /**
     * One listener serves three views: back pops this screen, the edit area opens the photo
     * picker, and the update text validates and submits.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_my_profile_img_toolbar_back -> {
                hideKeyboard(mContext!!)
                if (fragmentManager != null) {
                    fragmentManager!!.popBackStack()
                }
            }
            R.id.fragment_my_profile_ll_edit -> {
                callImagePicker()
            }
            R.id.fragment_my_profile_txt_update_profile -> {

                // Email is checked before phone, and the first failure shows a toast and returns.
                // For example, a bad email and a bad phone give only the email message, and the
                // presenter is not called.
                if (isInvalidEmail(requireView().fragment_my_profile_edt_email)) {
                    TOAST_L(mContext, INVALID_EMAIL)
                    return
                } else if (isInvalidPhoneNo(requireView().fragment_my_profile_edt_mobile)) {
                    TOAST_L(mContext, "Invalid Mobile Number")
                    return
                } else {
                    LE("ELSE OF UPDATE BUTTON CLICK", "BUTTON CLICKED")
                    // Arguments go in this order: name, mobile, location, email, an empty string,
                    // and the user id read from preferences.
                    mIEditProfilePresenter!!.submitEditProfile(
                        requireView().fragment_my_profile_edt_first_name!!.text.toString(),
                        requireView().fragment_my_profile_edt_mobile!!.text.toString(),
                        requireView().fragment_my_profile_edt_location!!.text.toString(),
                        requireView().fragment_my_profile_edt_email!!.text.toString(),
                        "",
                        getSPString(mContext, ACU.USER_ID, "")
                    )
                }
            }
        }
    }

    /**
     * The work is posted to the UI thread because it touches views and shows toasts. A fragment
     * no longer attached has no activity, and the answer is then dropped.
     */
    override fun onEditProfileSuccess(codes: Int, mEditProfileModel: EditProfileModel) {
        activity?.runOnUiThread {
            try {
                // A null result throws here and lands in the outer catch, which shows the
                // server-down toast.
                val result = mEditProfileModel.result!!
                if (result.status == "success") {
                    LE("EDIT PROFILE RESULT", "${mEditProfileModel.result}")
                    LE("INSIDE EDIT PROFILE SUCCESS", "INSIDE EDIT PROFILE SUCCESS")
                    val stringResponse=mContext!!.resources.getString(R.string.edit_profile_successfully)
                    LE("INSIDE EDIT PROFILE SUCCESS VALUE",stringResponse)
                    try {
                        TOAST_L(mContext, resources.getString(R.string.edit_profile_successfully))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Edited values are written to preferences only after the server reports
                    // "success". The header labels are then read back from those same keys, so
                    // they match what was stored.
                    MySP.setSPString(mContext, USER_NAME, "${requireView().fragment_my_profile_edt_first_name?.text}")
                    MySP.setSPString(mContext, MOBILE_NO, "${requireView().fragment_my_profile_edt_mobile?.text}")
                    MySP.setSPString(mContext, USER_EMAIL, "${requireView().fragment_my_profile_edt_email?.text}")
                    MySP.setSPString(mContext, ACU.ADDRESS, "${requireView().fragment_my_profile_edt_location?.text}")
                    requireView().fragment_my_profile_txt_user_name!!.setText(MySP.getSPString(mContext, USER_NAME, ""))
                    requireView().fragment_my_profile_txt_user_location!!.setText(MySP.getSPString(mContext, ACU.ADDRESS, ""))
                    LE("PROFILE PIC VALUE", getSPString(mContext, ACU.USER_PROFILE, ""))
                    // Sends an empty message with what = 1 to the dashboard's static refresh
                    // handler so it can pick up the new preference values.
                    MainDashboard.handlerRefresh.sendEmptyMessage(1)
                    hideKeyboard(mContext!!)
                    // Leaves the screen after a successful save. Without a fragment manager the
                    // screen stays open.
                    if (fragmentManager != null) {
                        fragmentManager!!.popBackStack()
                    }
                } else {
                    TOAST_L(mContext, mEditProfileModel.result?.msg)
                }
            } catch (e: Exception) {
                TOAST_L(mContext, resources.getString(R.string.server_is_down))
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike the success callbacks, this one toasts on the calling thread without posting to the
     * UI thread. A null result is caught and only logged.
     */
    override fun onEditProfileError(codes: Int, mErrorModel: ErrorModel) {
        try {
            val result = mErrorModel.result!!
            TOAST_L(mContext, result.msg)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    override
    /**
     * On "success", result.data is stored as the new profile picture value, and the dashboard is
     * asked to refresh. The avatar here was already set from the local crop in onActivityResult.
     */
    fun onUpdateProfilePicSuccess(codes: Int, mProfilePicModel: ProfilePicModel) {
        activity?.runOnUiThread {
            try {
                val result = mProfilePicModel.result!!
                if (result.status == "success") {
                    MySP.setSPString(mContext, ACU.USER_PROFILE, result.data)
                    MainDashboard.handlerRefresh.sendEmptyMessage(1)
                } else {
                    TOAST_L(mContext, mProfilePicModel.result?.msg)
                }
            } catch (e: Exception) {
                TOAST_L(mContext, resources.getString(R.string.server_is_down))
                e.printStackTrace()
            }
        }
    }

    override fun onUpdateProfilePicError(codes: Int, mErrorModel: ErrorModel) {
        try {
            val result = mErrorModel.result!!
            TOAST_L(mContext, result.msg)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Configures a single-photo picker with the camera enabled, no video and no GIFs, locked to
     * portrait. The choice comes back to onActivityResult under
     * FilePickerConst.REQUEST_CODE_PHOTO. If the launch throws, the user sees a toast.
     */
    private fun callImagePicker() {
        try {
            FilePickerBuilder.instance.setMaxCount(1)
                .setSelectedFiles(arrPhotoPathsUri)
                .setActivityTheme(R.style.LibAppTheme)
                .enableVideoPicker(false)
                .enableCameraSupport(true)
                .showGifs(false)
                .showFolderView(true)
                .enableImagePicker(true)
                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .pickPhoto(this)
        } catch (e: Exception) {
            e.printStackTrace()
            TOAST_L(mContext, "couldn't open your camera")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LE(TAG, "code:$requestCode,$resultCode")
        // There are two stages: the picker result leads to the crop activity, and the crop result
        // (code 4) leads to the preview and upload.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                // The picker returns Uris under "SELECTED_PHOTOS", and only the first one is used
                // because the picker was capped at one.
                val sarrPhotoPaths = data!!.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                LE(TAG, "sarrPhotoPaths: ${sarrPhotoPaths?.size}")
                LE(TAG, "sarrPhotoPaths: ${sarrPhotoPaths?.get(0)}")
                // Turns the content Uri into a file path. A null path becomes "", which then fails
                // the extension test below.
                var strSavedPath =
                    ContentUriUtils.getFilePath(mContext!!, sarrPhotoPaths!![0]) ?: ""
                LE(TAG, "@strSavedPath:$strSavedPath")
                // The extension test uses case-sensitive substring matching. For example,
                // "/img/a.jpeg" passes on ".jpeg", while "/img/a.PNG" fails because only .JPG and
                // .JPEG are listed in upper case.
                if (strSavedPath.contains(".png") || strSavedPath.contains(".jpg") || strSavedPath.contains(".jpeg") || strSavedPath.contains(
                        ".JPG"
                    ) || strSavedPath.contains(".JPEG")
                ) {
                    LE(TAG, "@strSavedPath:in")
                    // The crop activity gets the file Uri as its data and the raw path as
                    // "image_url". Request code 4 sends its result to the else-if branch below.
                    val intent = Intent(mContext,ImageCropActivity::class.java)
                    intent.setData(Uri.fromFile(File(strSavedPath)))
                    intent.putExtra("is_add_text_onimage","yes")
                    intent.putExtra("image_url",strSavedPath)
                    startActivityForResult(intent,4)

                } else {
                        LE(TAG, "@strSavedPath:else")
                    TOAST_L(mContext, "Invalid file format!")

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LE(TAG, "cancel cature")

            }
        } else if (requestCode == 4 && getSPString(mContext!!, CROP_IMAGE_PATH, "") != "") {
            croppedFilePath =
                getSPString(mContext!!, CROP_IMAGE_PATH, "")
            // BitmapFactory.decodeFile returns null for a file it cannot read, and that null is
            // what the preview receives.
            val bitmap = BitmapFactory.decodeFile(croppedFilePath)
            // A cancelled or failed crop leaves the path empty, and this branch is then skipped.
            if (!croppedFilePath.equals("")) arrPhotoPaths.add(croppedFilePath!!)
            Log.d("croppedFilePath@@@", croppedFilePath!!)

            // The cropped image is shown right away, before the upload completes.
            Utils.loadImage(mContext, bitmap, rootView.fragment_my_profile_img_profile_pic)
            // Uploads the cropped file, and the server's answer arrives in
            // onUpdateProfilePicSuccess or onUpdateProfilePicError.
            mIEditProfilePresenter?.updateProfilePic(croppedFilePath!!)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked, and an empty result array is ignored. A grant
        // reopens the picker; a denial shows a toast.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.size > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callImagePicker()
            } else {
                TOAST_L(mContext, "Allow permission for storage access!")

            }
        }
    }

    companion object {

        /**
         * Takes no arguments, because the screen gets all of its data from preferences in initUI.
         */
        fun newInstance() =
            MyProfileFragment().apply { }
    }
}
