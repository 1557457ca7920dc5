// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
// A camera move, applied by GoogleMap: to a point and zoom, to fit bounds, or a zoom step.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;
    final float zoomBy;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.zoomBy = zoomBy;
    }
}
