package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.garlaren.acquisition.R
import com.garlaren.acquisition.adapter.BenfSurveyListAdapter
import com.garlaren.acquisition.interfaces.survey_list.ISurveyListView
import com.garlaren.acquisition.model.Place
import com.garlaren.acquisition.model.scheme_list.SiteDatum
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.SortPlaces
import com.orm.SugarRecord
import java.util.Collections

/**
 * Shows the sites of one scheme as map markers, filtered by work_type and selectedTab, joined by a
 * line that starts at the stored current position.
 */
class SurveyListFragment : Fragment(), View.OnClickListener,
 GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener,
    OnMapReadyCallback, BenfSurveyListAdapter.IOnClickListener, ISurveyListView {



    var mContext: Context? = null
    private var mMap: GoogleMap? = null
    private var mMarkerArray: MutableList<Marker>? = null
    private var siteInfoDataMap: List<SiteDatum>? = null

    var scheme_id: String? = ""
    var work_type: String? = ""
    var selectedTab: Int? = 0


    private fun drawMarker() {
        // work_type must parse as an integer or this throws. A null work_type, a value outside
        // 0..6, or tab values other than 0 or 1 leave siteInfoDataMap as it was.
        when (work_type?.toInt()) {
            0 -> when (selectedTab) {
                0 ->
                    siteInfoDataMap = SugarRecord.findWithQuery(
                        SiteDatum::class.java,
                        "SELECT * FROM site_info where scheme_id=? and verification_status=''",
                        scheme_id.toString()
                    )
                1 -> siteInfoDataMap = SugarRecord.findWithQuery(
                    SiteDatum::class.java,
                    "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1'",
                    scheme_id.toString()
                )
            }
            1 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status=''",
                scheme_id.toString()
            )
            2 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status in (1,2,3)",
                scheme_id.toString()
            )
            3 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and verification_status='0'",
                scheme_id.toString()
            )
            4 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='1'",
                scheme_id.toString()
            )
            5 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='2'",
                scheme_id.toString()
            )
            6 -> siteInfoDataMap = SugarRecord.findWithQuery(
                SiteDatum::class.java,
                "SELECT * FROM site_info where scheme_id=? and jsr_insp_status='3'",
                scheme_id.toString()
            )
        }
        // Drops earlier markers and the line so repeated calls do not stack them.
        mMap?.clear()
        val polylineArr = ArrayList<LatLng>()
        mMarkerArray = mutableListOf()
        var markerOptions = MarkerOptions()
        val builder = LatLngBounds.Builder()
        var lat: String =
            ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "18.55691613")
        var lng: String = ACU.MySP.getSPString(requireActivity(), ACU.CURR_LONG, "73.79318655")
        val curLatLong =
            LatLng(lat.toDouble(), lng.toDouble())
        markerOptions.position(curLatLong)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
        markerOptions.title("Me")
        val marker1 = mMap?.addMarker(markerOptions)
        marker1?.tag = "me"
        builder.include(curLatLong)
        // The current position is added first, so the line always starts here and polylineArr is
        // never empty.
        polylineArr.add(curLatLong)
        val placesArr = java.util.ArrayList<Place>()
        for (i in 0 until (siteInfoDataMap?.size!!)) {
            try {


                // siteLatLong is expected as "lat,long". A null value or a missing comma throws,
                // and the catch below skips only that site.
                var siteLat: String = siteInfoDataMap!![i].siteLatLong!!.split(",").get(0).trim()
                var siteLong: String = siteInfoDataMap!![i].siteLatLong!!.split(",").get(1).trim()
                // Sites with an empty or "0.0" latitude get no marker and stay out of the bounds
                // and the line.
                if (siteLat != "" && siteLat != "0.0") {


                    val latLongObj =
                        LatLng(siteLat.toDouble(), siteLong.toDouble())
                    markerOptions = MarkerOptions()
                    markerOptions.position(latLongObj)
                    // Only an exact "Y" counts as on hold. A null isOnHold or verificationStatus
                    // compares unequal, so a null status shows red_circle.
                    if (siteInfoDataMap!![i].isOnHold.equals("Y", ignoreCase = false)) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.onhold_iv))
                    } else {
                        if (siteInfoDataMap!![i].verificationStatus.equals("", ignoreCase = false)) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.onhold_iv))
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_circle))
                        }
                    }
                    markerOptions.title(siteInfoDataMap!![i].benfName)
                    //Add marker on map
                    val marker = mMap?.addMarker(markerOptions)
                    builder.include(latLongObj)
                    // If mMap is null, marker!! throws and the site is skipped by the catch.
                    mMarkerArray!!.add(marker!!)
                    // The tag holds the site's index in siteInfoDataMap as text. The
                    // current-position marker is tagged "me" instead.
                    marker.tag = "" + i
                    val place: Place = Place()
                    place.name = siteInfoDataMap!![i].benfName
                    place.latlng = latLongObj
                    placesArr.add(place)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        for (place: Place in placesArr) {
            Log.i("Places before sorting", "Place: " + place.name + "--" + place.latlng)
        }
        // Sorted by SortPlaces relative to the current position, so the line visits places in that
        // order.
        Collections.sort(placesArr, SortPlaces(curLatLong))
        for (place: Place in placesArr) {
            Log.i("Places after sorting", "Place: " + place.name + "--" + place.latlng)
            polylineArr.add(place.latlng!!)
        }
        val bounds = builder.build()
        try {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            val padding = (height / 2)
            lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "18.55691613")
            lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.79318655")
            // Zooms to the current position at level 15 before the bounds animation below.
            val cu: CameraUpdate =
                CameraUpdateFactory.newLatLngZoom(LatLng(lat.toDouble(), lng.toDouble()), 15f)
            mMap?.animateCamera(cu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val line = PolylineOptions()
        line.color(resources.getColor(droidninja.filepicker.R.color.colorPrimaryDark))
        line.width(7f)
        line.addAll(polylineArr)
        mMap?.addPolyline(line)
        // This always holds the current position, so build() has at least one point.
        val builder1 = LatLngBounds.Builder()
        for (i in 0 until (polylineArr.size)) {
            builder1.include(polylineArr[i])
        }
        // newLatLngBounds with padding throws if the map has not been laid out yet, hence the try
        // around the animation.
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder1.build(), 120)
        try {
            mMap?.animateCamera(cu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mMap?.setBuildingsEnabled(false)

    }


    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap!!
        // Uses different fallback coordinates and zoom 12 for the first view before any markers
        // are drawn.
        val lat = ACU.MySP.getSPString(mContext, ACU.CURR_LAT, "19.7515")
        val lng = ACU.MySP.getSPString(mContext, ACU.CURR_LONG, "73.8567")
        val lastLatlng = LatLng(lat.toDouble(), lng.toDouble())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatlng, 12F))
        mMap!!.uiSettings.isZoomControlsEnabled = true
        mMap!!.uiSettings.isAllGesturesEnabled = true
        mMap!!.uiSettings.isMyLocationButtonEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = true
            // The 75-pixel top padding moves the map controls and the camera centre down.
            mMap!!.setPadding(0, 75, 0, 0);
        mMap!!.setOnMarkerClickListener(this)
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

    }


}
