package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU.LE
import java.util.ArrayList

// This file holds part of the class SurveyListFragment: location setup, permission
// handling and the Google API connection callbacks. Used here but declared
// in another part of the class:
//   private fun drawMarker()
class SurveyListFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener,OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {
    internal var TAG = "SurveyListFragment"
    internal var mContext: Context? = null
    var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Distinct request codes keep settings-dialog results (1) apart from permission results (2).
     */
    private val REQUEST_CHECK_SETTINGS_GPS = 0x1
    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    private var mylocation: Location? = null
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 0x2

    private var isFirstTime = false

    protected fun createLocationRequest() {
        // Any earlier registration of this callback is removed first, so repeated calls leave only
        // one active update stream.
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        mLocationRequest = LocationRequest()

        // Updates are asked for every 10 000 ms but may arrive as often as every 5 000 ms.
        mLocationRequest!!.setInterval((10 * 1000).toLong())        // 10 seconds, in milliseconds

        mLocationRequest!!.setFastestInterval((5 * 1000).toLong()) // 5 seconds, in milliseconds
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Live updates are registered only when fine or coarse location is granted. With neither,
        // nothing is requested.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {
            mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())

        }

    }
    @Synchronized
    protected fun buildGoogleApiClient() {
        LE(TAG,"onclicke:create view before buildGoogleApiClient")
        LE(TAG, "buildGoogleApiClient")
        try {
            // enableAutoManage ties connect and disconnect to the activity's lifecycle under
            // client id 0. A second auto-managed client with the same id on that activity throws,
            // and the outer catch logs it.
            mGoogleApiClient = GoogleApiClient.Builder(mContext!!).enableAutoManage(activity!!, 0, this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
            try {
                mGoogleApiClient!!.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LE(TAG, "__Location error buildAPI$e")
        }

        LE(TAG,"onclicke:create view after buildGoogleApiClient")
    }

    @SuppressLint("RestrictedApi")
    private fun getMyLocation() {
        LE(TAG, "getMyLocation in")
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LE(TAG, "getMyLocation isConnected")
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) === PackageManager.PERMISSION_GRANTED) {
                    // The last known location is read here and read again once the settings check
                    // succeeds.
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                    val locationRequest = LocationRequest()
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                    builder.setAlwaysShow(true)
                    val result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
                    result.setResultCallback { result ->
                        val status = result.status
                        when (status.statusCode) {
                            LocationSettingsStatusCodes.SUCCESS -> try {
                                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) === PackageManager.PERMISSION_GRANTED) {
                                    mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                                    // With no cached fix, live updates are started and no marker
                                    // is drawn. A fix is stored as text, e.g. latitude 18.52
                                    // becomes "18.52".
                                    if (mylocation == null) {
                                        createLocationRequest()
                                        LE(TAG, "getMyLocation location::null")
                                    } else {
                                        ACU.MySP.setSPString(mContext, ACU.CURR_LAT, "" + mylocation!!.latitude)
                                        ACU.MySP.setSPString(mContext, ACU.CURR_LONG, "" + mylocation!!.longitude)
                                        drawMarker()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                // The settings dialog is started from the activity, so its answer
                                // arrives with request code REQUEST_CHECK_SETTINGS_GPS (1).
                                status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS)
                            } catch (e: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }
                        }

                    }

                }
            } else
                mGoogleApiClient!!.connect()

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LE(TAG, "location permission:$requestCode")
        when (requestCode) {
            // An empty result, as from a cancelled request, is ignored. Only the first permission
            // is examined.
            REQUEST_ID_MULTIPLE_PERMISSIONS -> if (grantResults.size > 0) {
                // Denied, but the system would still show a rationale. The flag suppresses the
                // settings dialog on the next denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])) {
                    LE("denied", permissions[0])
                    isFirstTime = true
                } else if (ContextCompat.checkSelfPermission(activity!!, permissions[0]) === PackageManager.PERMISSION_GRANTED) {
                    LE("allowed", permissions[0])
                    getMyLocation()
                } else if (isFirstTime) {
                    isFirstTime = false
                } else {
                    // Denied with no rationale and no pending flag: a dialog that cannot be
                    // cancelled sends the user to this app's settings page.
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(resources.getString(R.string.location_permission_message))
                    builder.setCancelable(false)
                    builder.setNeutralButton(resources.getString(R.string.Ok)) { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity!!.packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, 101)
                    }
                    builder.show()

                }
            }
        }
    }

    /**
     * Every connection, including reconnections, reruns the permission check. When permission is
     * granted, this leads on to fetching the location.
     */
    override fun onConnected(bundle: Bundle?) {
        LE(TAG, "onConnected")
        checkPermissions()
    }
    private fun checkPermissions() {
        LE(TAG, "checkPermissions")
        try {
            val locationPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            val listPermissionsNeeded = ArrayList<String>()
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)

                // The list always holds one entry in this branch.
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(activity!!, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
                }
            } else {
                LE(TAG, "getMyLocation")
                getMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val handlerRefresh: Handler = Handler()

    }
}
