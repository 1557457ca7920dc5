// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
// Kept flags only: the plain map view has no controls or gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled, allGesturesEnabled = true, myLocationButtonEnabled, mapToolbarEnabled = true;

    UiSettings() {}

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public boolean isAllGesturesEnabled() { return allGesturesEnabled; }

    public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
}
