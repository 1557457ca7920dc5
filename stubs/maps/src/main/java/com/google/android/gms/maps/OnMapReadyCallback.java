// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
