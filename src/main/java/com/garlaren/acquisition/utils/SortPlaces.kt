/*
 * A Comparator for Place lists that ranks places by the straight-line distance in metres from one
 * fixed LatLng, computed with Location.distanceBetween.
 */
package com.garlaren.acquisition.utils

import android.location.Location
import com.garlaren.acquisition.model.Place
import com.google.android.gms.maps.model.LatLng

/**
 * Orders places by their distance from currentLoc, nearest first.
 */
class SortPlaces(private val currentLoc: LatLng) : Comparator<Place> {

    override fun compare(place1: Place, place2: Place): Int {
        // Every compared place needs a non-null latlng. Distances are recomputed on each
        // comparison, not cached.
        return distance(place1.latlng!!).compareTo(distance(place2.latlng!!))
    }

    private fun distance(latLng: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(currentLoc.latitude, currentLoc.longitude, latLng.latitude, latLng.longitude, result)
        return result[0]
    }
}
