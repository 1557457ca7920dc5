// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
