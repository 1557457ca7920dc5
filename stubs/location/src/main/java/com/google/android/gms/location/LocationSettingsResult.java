// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    private final Status status;

    LocationSettingsResult(Status status) { this.status = status; }

    @Override public Status getStatus() { return status; }
}
