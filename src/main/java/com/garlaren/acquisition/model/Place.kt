/*
 * Holds a place name and its map coordinates, both null until set.
 */
package com.garlaren.acquisition.model

import com.google.android.gms.maps.model.LatLng

class Place {
    var name: String? = null

    var latlng: LatLng? = null
}
