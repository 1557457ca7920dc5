package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.image_crop.Constants
import com.garlaren.acquisition.view.activity.MainDashboard
import com.garlaren.dairyqrcode.view.fragments.ViewPDFFragment

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date

class SurveyReportFragment : Fragment(), LocationListener, View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    SurveyReportListAdapter.OnImageClick, ISurveyReportView {

    /**
     * Set when the system still allows a rationale. It suppresses the settings dialog once, on the
     * next denial that comes without a rationale.
     */
    private var isFirstTime = false
    private var mView: View? = null
    var mContext: Context? = null
    var mGoogleApiClient: GoogleApiClient? = null
    private var mylocation: Location? = null
    internal var TAG = "SurveyReportFragment"

    /**
     * Request codes must stay distinct from each other and from 0x65, which is used for the
     * settings screen.
     */
    private val REQUEST_CHECK_SETTINGS_GPS = 0x1
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 0x2
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 111
    private var croppedFilePath: String? = null
    var param_id: String = ""
    private var status = "0"

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        LTU.LE(TAG, "location permission:" + requestCode.toString())
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // An empty result means the request was interrupted, and nothing is done.
                if (grantResults.isNotEmpty()) {
                    // Only the first permission in the request is examined.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!,
                            permissions[0]
                        )
                    ) {
                        LTU.LE("denied", permissions[0])
                        isFirstTime = true
                    } else if (ActivityCompat.checkSelfPermission(
                            activity!!,
                            permissions[0]
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        LTU.LE("allowed", permissions[0])
                        getMyLocation()
                    } else {
                        // Reached when the permission is denied and no rationale may be shown. If
                        // the previous result showed a rationale, this one denial is passed over
                        // and the flag is consumed. Otherwise the user is sent to the app settings
                        // screen.
                        if (isFirstTime) {
                            isFirstTime = false
                        } else {
                            val cu_dialog = AlertDialog.Builder(activity)
                            cu_dialog.setMessage(resources.getString(R.string.txt_gps))
                            cu_dialog.setCancelable(false)
                            cu_dialog.setNeutralButton(
                                resources.getString(R.string.open_setting)
                            ) { _, _ ->
                                val i =
                                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri: Uri = Uri.fromParts(
                                    "package",
                                    activity!!.packageName, null
                                )
                                i.data = uri
                                startActivityForResult(i, 0x65)
                            }
                            cu_dialog.show()
                        }
                    }
                }
            }

            REQUEST_PERMISSIONS_REQUEST_CODE -> {
                if (grantResults.isNotEmpty()) {
                    // Only the first grant result decides whether the picker opens.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callImagePicker()
                    } else {
                        LTU.TOAST_L(mContext, "Allow permission for storage access!")
                    }
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun getMyLocation() {
        LTU.LE(TAG, "getMyLocation in")
        // With no client, the call does nothing.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LTU.LE(TAG, "getMyLocation isConnected")
                val permissionLocation = ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // This first read is replaced at the SUCCESS branch once the settings check
                    // passes.
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                    val locationRequest = LocationRequest()
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                    // Asks Play services to always offer the location settings dialog when a
                    // change is needed.
                    builder.setAlwaysShow(true)
                    val result = LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient, builder.build()
                    )
                    result.setResultCallback { result ->
                        val status = result.status
                        when (status.statusCode) {
                            LocationSettingsStatusCodes.SUCCESS ->
                                try {
                                    val permission_check =
                                        ContextCompat.checkSelfPermission(
                                            activity!!,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                        )
                                    // Permission is checked again because this callback runs
                                    // asynchronously, after the earlier check.
                                    if (permission_check == PackageManager.PERMISSION_GRANTED) {
                                        mylocation =
                                            LocationServices.FusedLocationApi.getLastLocation(
                                                mGoogleApiClient
                                            )
                                        // A null last-known location means no fix is cached yet,
                                        // so a fresh request is made instead of writing
                                        // preferences.
                                        if (mylocation == null) {
                                            LTU.LE(TAG, "getMyLocation location::null")
                                            createLocationRequest()
                                        } else {
                                            // Coordinates and accuracy are stored as strings, for
                                            // example a latitude of 19.5 becomes "19.5".
                                            ACU.MySP.setSPString(
                                                mContext, ACU.CURR_LAT, "" + mylocation!!.latitude.toString()
                                            )
                                            ACU.MySP.setSPString(
                                                mContext, ACU.CURR_LONG, "" + mylocation!!.longitude.toString()
                                            )
                                            ACU.MySP.setSPString(
                                                mContext, ACU.ACCURACY, "" + mylocation!!.accuracy
                                            )

                                            // The lat and lng text comes back from preferences,
                                            // not from mylocation. The defaults apply only if
                                            // nothing was stored under those keys.
                                            lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
                                            lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")

                                            mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)?.text =
                                                "$lat, $lng"
                                            mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)?.text =
                                                getCompleteAddressString(lat.toDouble(), lng.toDouble())

                                            try {
                                                LTU.LE(
                                                    TAG,
                                                    "getMyLocation isConnected" + mylocation!!.latitude.toString() + "," + mylocation!!.longitude.toString()
                                                )
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                } catch (se: Exception) {
                                    se.printStackTrace()
                                }

                            // The resolution dialog is started on the hosting activity, not the
                            // fragment, so its result arrives in the activity's onActivityResult
                            // with REQUEST_CHECK_SETTINGS_GPS. Status codes other than SUCCESS and
                            // RESOLUTION_REQUIRED are ignored.
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                status.startResolutionForResult(
                                    activity as Activity,
                                    REQUEST_CHECK_SETTINGS_GPS
                                )
                            } catch (e: IntentSender.SendIntentException) {
                            }
                        }
                    }
                }
            } else {
                // When the client is not yet connected, this call only starts the connection and
                // returns without a location.
                mGoogleApiClient!!.connect()
            }
        }
    }

    override fun onImageClick(paramId: String, paramValue: String?, type: String?) {

        // In verification mode an existing document is opened for viewing. Otherwise a new file is
        // picked for this parameter.
        if (ACU.MySP.getSPString(context, ACU.VERIFICATION_ACQUISITION, "") == "verification") {
            LTU.LE(TAG, "paramValue::" + paramValue)
            param_id = paramId
            // paramValue must be non-null here. Values containing "http" are treated as remote and
            // opened in the viewer.
            if (paramValue!!.contains("http")) {
                val fragment = ViewPDFFragment()
                val b = Bundle()
                b.putString("url", paramValue)
                b.putString("opt_type", type)
                fragment.arguments = b

                (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                    .add(R.id.activity_dashboard_main_content, fragment).addToBackStack(null).commit()
            } else {
                // Non-URL values are read for a MIME type. Image types open directly, and any
                // other type gets a chooser.
                val mimeType = Utils.extractMimeType(paramValue)
                if (mimeType!!.contains("image")) {
                    val fragment = ViewPDFFragment()
                    val b = Bundle()
                    b.putString("url", paramValue)
                    b.putString("opt_type", type)
                    fragment.arguments = b

                    (mContext as MainDashboard).supportFragmentManager.beginTransaction()
                        .add(R.id.activity_dashboard_main_content, fragment).addToBackStack(null).commit()
                } else {
                    val options = arrayOfNulls<CharSequence>(2)
                    options[0] = mContext!!.getString(R.string.popup_menu_view_image)
                    options[1] = mContext!!.getString(R.string.popup_menu_view_pdf)
                    val builderC = AlertDialog.Builder(mContext)
                    builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))
                    builderC.setItems(options, ImageClickListener(this, paramValue))
                    builderC.create().show()
                }
            }
        } else {
            Utils.hideKeyboard(requireActivity())
            // SURVEY_IMG and param_id are set before the picker opens, so the result is tied to
            // this parameter.
            ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
            param_id = paramId
            val options = arrayOfNulls<CharSequence>(2)
            options[0] = mContext!!.getString(R.string.take_photo)
            options[1] = mContext!!.getString(R.string.choose_from_gallery)
            val builderC = AlertDialog.Builder(mContext)
            builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))

            builderC.setItems(options, object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Index order follows the options array: 0 calls callImagePicker, 1 calls
                    // callPdfPicker.
                    when (which) {
                        0 -> {
                            callImagePicker()
                        }
                        1 -> {
                            callPdfPicker()
                        }
                    }
                }
            })

            builderC.create().show()
        }
    }

    /**
     * Same picker flow as the non-verification branch of onImageClick, but without checking the
     * mode.
     */
    override fun onImagePickClick(paramId: String, statusRemark: String?) {
        Utils.hideKeyboard(requireActivity())
        ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
        param_id = paramId
        val options = arrayOfNulls<CharSequence>(2)
        options[0] = mContext!!.getString(R.string.take_photo)
        options[1] = mContext!!.getString(R.string.choose_from_gallery)
        val builderC = AlertDialog.Builder(mContext)
        builderC.setTitle(mContext!!.resources.getString(R.string.selectOpt))

        builderC.setItems(options, object: DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> {
                        callImagePicker()
                    }
                    1 -> {
                        callPdfPicker()
                    }
                }
            }
        })

        builderC.create().show()
    }

    fun GetHandler() {
        // This replaces any earlier handler. handlerRefresh stays null until this has run.
        handlerRefresh = RefreshHandler(this)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds it, so GetHandler must
     * run on a thread that has one. The fragment is held weakly so the shared static handler does
     * not keep it alive.
     */
    private class RefreshHandler constructor(obj: SurveyReportFragment?) : Handler() {
        private var mObj: WeakReference<SurveyReportFragment>? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Only message code 400 is handled; other codes are dropped.
                400 -> mObj!!.get()!!.getPhoneNumberFromIntent(msg)
                else -> {
                }
            }
        }

        init {
            mObj = WeakReference(obj)
        }
    }

    companion object {
        // Shared handler, set by GetHandler()
        var handlerRefresh: Handler? = null
            private set
    }

    private fun showSignatureDialog() {

        val inflater = layoutInflater
        val signatureS = inflater.inflate(R.layout.dialog_signature, null)
        val dialog = BottomSheetDialog(mContext!!)
        dialog.setContentView(signatureS)
        dialog.setCancelable(true)

        // Save and clear start disabled and must be re-enabled before a signature can be saved or
        // cleared.
        signatureS.findViewById<Button>(R.id.dialog_signature_btn_save).isEnabled = false
        signatureS.findViewById<Button>(R.id.dialog_signature_btn_clear).isEnabled = false

        signatureS.findViewById<Button>(R.id.dialog_signature_btn_save)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val signatureBitmap: Bitmap =
                        signatureS.findViewById<SignaturePad>(R.id.dialog_signature_signature_pad).signatureBitmap
                    saveFile(signatureBitmap)
                    dialog.dismiss()
                }
            })
        signatureS.findViewById<Button>(R.id.dialog_signature_btn_clear).setOnClickListener(
            ClearSignatureListener(
                signatureS
            )
        )

        signatureS.findViewById<com.github.gcacace.signaturepad.views.SignaturePad>(R.id.dialog_signature_signature_pad)
            .setOnSignedListener(
                SignedListener(signatureS)
            )

        dialog.show()
    }

    private fun saveFile(bmp: Bitmap?) {
        val sdf = SimpleDateFormat("dd-MM-yyyy-hh-mm-ss")
        val currentDate = sdf.format(Date())
        // The name is BASE_FOLDER_PATH followed directly by the current epoch milliseconds and
        // ".JPEG". No separator is added, so the base path must end with one.
        croppedFilePath = Constants.instance!!.BASE_FOLDER_PATH.toString() + "" + System.currentTimeMillis() + ".JPEG"
        var file = File(croppedFilePath)
        try {
            val out = FileOutputStream(file)

            try {
                // JPEG quality 40 on the 0 to 100 scale. A null bitmap throws here, is caught, and
                // leaves an empty file.
                bmp!!.compress(Bitmap.CompressFormat.JPEG, 40, out)
            } catch (Ex: Exception) {
                Ex.printStackTrace()
            }

            LTU.LE("croppedFilePath@", croppedFilePath!!)
            // The path is stored before the stream is flushed and closed.
            ACU.MySP.setSPString(this.mContext,ACU.CROP_IMAGE_PATH, croppedFilePath)

            out.flush()
            out.close()
            LTU.LE(TAG, ":@:finish::")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when writing failed, because croppedFilePath was already assigned above.
        setImage(croppedFilePath!!)

    }


}
