// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {}
}
