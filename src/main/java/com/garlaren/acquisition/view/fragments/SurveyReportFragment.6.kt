package com.garlaren.acquisition.view.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.SurveyReportListAdapter
import com.garlaren.acquisition.adapter.SurveyReportTitleListAdapter
import com.garlaren.acquisition.interfaces.survey_report.ISurveyReportView
import com.garlaren.acquisition.model.scheme_list.ParamDatum
import com.garlaren.acquisition.model.scheme_list.ParamDatum_
import com.garlaren.acquisition.model.scheme_list.SchemeParams
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.orm.SugarRecord
import java.util.Locale

class SurveyReportFragment : Fragment(),
    LocationListener,
    View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, SurveyReportListAdapter.OnImageClick,
    ISurveyReportView {

    private var mGoogleApiClient: GoogleApiClient? = null
    var mContext: Context? = null
    private var mylocation: Location? = null
    private var mView: View? = null
    private var surveyReportTitleAdapter: SurveyReportTitleListAdapter? = null

    /**
     * Each path field is set by setImage according to the stored SURVEY_IMG value: 0 to 3 fill
     * photo_0 to photo_3, 4 the officer, 5 the beneficiary, 6 se, 7 to 9 photo_4 to photo_6, and
     * 10 upload_copy.
     */
    private var photo_0: String = ""
    private var photo_1: String = ""
    private var photo_2: String = ""
    private var photo_3: String = ""
    private var photo_4: String = ""
    private var photo_5: String = ""
    private var photo_6: String = ""
    private var upload_copy: String = ""
    private var photo_officer: String = ""
    private var photo_benf: String = ""
    private var photo_se: String = ""
    var scheme_id: String = ""
    var param_id: String = ""
    private var address: String = ""
    private var profilePicPath: String = ""
    private val TAG: String = "SurveyReportFragment"
    /**
     * These stay "0.0" until the first location update stores and reads back real coordinates.
     */
    private var lat: String = "0.0"
    private var lng: String = "0.0"
    private val REQUEST_ID_MULTIPLE_PERMISSIONS: Int

    /**
     * Any SURVEY_IMG value outside "0" to "10", including the empty default, only records the path
     * and touches neither a slot nor a view.
     */
    private fun setImage(profilePicPath: String) {
        val profilePicBitmap =
            BitmapFactory.decodeFile(profilePicPath)
        LTU.LE(TAG, "profilePicBitmap" + profilePicBitmap)
        this.profilePicPath = profilePicPath
        LTU.LE(TAG, "profilePicPath" + this.profilePicPath)
        val img_cnt = MySP.getSPString(mContext, ACU.SURVEY_IMG, "");
        // Slot 0 goes to the database and the title list instead of an image view.
        if (img_cnt == "0") {
            photo_0 = this.profilePicPath
            // The three updates all key on the same param_id and scheme_id pair, so every matching
            // row in both tables gets the same path.
            SugarRecord.findWithQuery(
                ParamDatum::class.java,
                "update param_datum set is_disc='N' where param_id=? and scheme_id=?",
                param_id, scheme_id
            )
            LTU.LE("surveyReport", "updateRecS:$photo_0")
            SugarRecord.findWithQuery(
                ParamDatum::class.java,
                "update param_datum set label_value=? where param_id=? and scheme_id=?",
                photo_0, param_id, scheme_id
            )
            SugarRecord.findWithQuery(
                ParamDatum_::class.java,
                "update verification_data set param_value=? where param_id=? and scheme_id=?",
                photo_0, param_id, scheme_id
            )
            // The re-read indexes the first row below, so at least one matching param_datum row
            // must exist.
            val updateRecS = SugarRecord.findWithQuery(
                SchemeParams::class.java,
                "select * from param_datum where param_id=? and scheme_id=?",
                param_id, scheme_id
            )
            LTU.LE("surveyReport", "updateRecS:" + updateRecS.size)
            LTU.LE("surveyReport", "updateRecS:" + updateRecS[0].labelValue)
            // The title adapter must already be set, and the refresh makes the list show the new
            // label value.
            surveyReportTitleAdapter!!.notifyDataSetChanged()
        } else if ("1" == img_cnt) {
            photo_1 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo1)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo1)?.requestFocus()
        } else if ("2" == img_cnt) {
            photo_2 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo2)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo2)?.requestFocus()
        } else if ("3" == img_cnt) {
            photo_3 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo3)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_photo3)?.requestFocus()
        } else if ("4" == img_cnt) {
            photo_officer = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_officer_sign)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_officer_name)
                ?.requestFocus()
        } else if ("5" == img_cnt) {
            // The thumb layout's visibility decides which image view shows slot 5, but the path is
            // stored in photo_benf either way.
            val ll_thumb_photo = view!!.findViewById<LinearLayout>(R.id.fragment_survey_report_ll_thumb_photo)
            if(ll_thumb_photo.visibility == View.VISIBLE)
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_img_thumb_photo)!!
            )
            else
                Utils.loadImage(
                    mContext,
                    profilePicBitmap,
                    mView?.findViewById(R.id.fragment_survey_report_iv_benf_sign)!!
                )
            photo_benf = this.profilePicPath
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_benf_name)?.requestFocus()
        } else if ("6" == img_cnt) {
            photo_se = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_se_sign)!!
            )
            mView?.findViewById<EditText>(R.id.fragment_survey_report_edt_se_name)?.requestFocus()
        } else if ("7" == img_cnt) {
            // Slots 7 to 10 only show the image and leave focus where it is.
            photo_4 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo4)!!
            )
        } else if ("8" == img_cnt) {
            photo_5 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo5)!!
            )
        } else if ("9" == img_cnt) {
            photo_6 = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_photo6)!!
            )
        } else if ("10" == img_cnt) {
            upload_copy = this.profilePicPath
            Utils.loadImage(
                mContext,
                profilePicBitmap,
                mView?.findViewById(R.id.fragment_survey_report_iv_upload_copy)!!
            )
        }
    }

    private fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String {
        val addressfin: String
        var add = ""
        val geocoder = Geocoder(
            mContext,
            Locale.getDefault()
        )
        try {
            // At most one match is requested, and only the first is read.
            val addresses =
                geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            // An empty result list makes addresses[0] throw, and the catch leaves add empty.
            if (addresses != null) {
                val returnedAddress =
                    addresses[0]
                val strReturnedAddress =
                    StringBuilder("")
                // The range is inclusive, and an address with no lines reports index -1, so the
                // loop is skipped.
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(
                        returnedAddress.getAddressLine(
                            i
                        )
                    ).append("\n")
                }
                add = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any geocoder failure ends here with an empty address, not an exception.
        LTU.LE(TAG, "Address:" + add.trim() + ";")
        // The default latitude maps to a fixed state-level address
        addressfin = if(LATITUDE==19.7515) "Maharashtra, India"
            else add.trim()
        return addressfin
    }


    /**
     * Serializes builds on this fragment so two calls cannot interleave assignments to
     * mGoogleApiClient.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {

        LTU.LE(TAG, "buildGoogleApiClient")
        try {

            mGoogleApiClient =
                GoogleApiClient.Builder(mContext!!)
                    .enableAutoManage(activity!!, 0, this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build()
            try {
                mGoogleApiClient!!.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LTU.LE(TAG, "__Location error buildAPI$ex")
        }
    }


    override fun onConnected(bundle: Bundle?) {
        LTU.LE(TAG, "location onConnected")
        // Permission is checked only once the client reports a connection, so no location is
        // fetched before then.
        checkPermissions()
    }


    override fun onConnectionSuspended(i: Int) {
        LTU.LE(TAG, "location onConnectionSuspended")
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        LTU.LE(TAG, "location onConnectionFailed")
    }

    private fun checkPermissions() {
        LTU.LE(TAG, "checkPermissions")
        try {
            val permissionLocation =
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            val listPermissionsNeeded =
                java.util.ArrayList<String>()
            // If the permission is missing, a request is raised and no location is read in this
            // call.
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(
                        activity!!,
                        listPermissionsNeeded.toTypedArray(),
                        REQUEST_ID_MULTIPLE_PERMISSIONS
                    )
                }
            } else {
                LTU.LE(TAG, "getMyLocation")
                getMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(p0: Location) {
        try {
            LTU.LE(TAG, "Location:onlocationchanged")
            mylocation = p0
            if (mylocation == null)
                return
            else {

                val latitude = mylocation!!.latitude
                val longitude = mylocation!!.longitude

                LTU.LE(TAG, "Location:$latitude,$longitude")
                // The values are written to preferences and then read back, so lat and lng hold
                // the stored string forms.
                MySP.setSPString(mContext, ACU.CURR_LAT, "" + latitude)
                MySP.setSPString(mContext, ACU.CURR_LONG, "" + longitude)
                MySP.setSPString(mContext, ACU.ACCURACY, "" + mylocation!!.accuracy)
                // This fallback latitude must stay equal to the literal compared in
                // getCompleteAddressString, or the fixed address is never used.
                lat = MySP.getSPString(
                    mContext,
                    ACU.CURR_LAT,
                    "19.7515"
                );
                lng = MySP.getSPString(
                    mContext,
                    ACU.CURR_LONG,
                    "73.8567"
                );
                // The text reads "lat, lng", for example "19.7515, 73.8567" when both fallbacks
                // apply.
                mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_lat_lng)
                    ?.setText(lat + ", " + lng)
                mView!!.findViewById<TextView>(R.id.fragment_survey_report_txt_location)
                    ?.setText(
                        getCompleteAddressString(
                            lat.toDouble(),
                            lng.toDouble()
                        )
                    )
            }
        } catch (e: Exception) {
            // Any failure above returns early, so the final log runs only after a complete update.
            e.printStackTrace()
            return
        }
        try {
            LTU.LE(
                TAG,
                "getMyLocation isConnected" + mylocation!!.latitude.toString() + "," + mylocation!!.longitude.toString()
            )
        } catch (ignore: Exception) {
        }
    }

    override fun onStatusChanged(provider: String, i: Int, bundle: Bundle?) {
        TODO("not implemented")
    }

    override fun onProviderEnabled(provider: String) {
        TODO("not implemented")
    }

    override fun onProviderDisabled(provider: String) {
        TODO("not implemented")
    }
}
