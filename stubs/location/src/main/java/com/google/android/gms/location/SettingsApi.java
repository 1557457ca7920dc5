// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {}

    /**
     * SUCCESS when the LocationManager has the providers the requests need enabled (GPS for high accuracy, GPS or
     * network otherwise); RESOLUTION_REQUIRED, resolved by the system's location settings screen, when such a
     * provider exists but is off; SETTINGS_CHANGE_UNAVAILABLE when the device has no such provider.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationApiClient c = LocationServices.client(client);
        LocationManager lm = c.locationManager();
        int code = LocationSettingsStatusCodes.SUCCESS;
        for (LocationRequest r : request.getLocationRequests()) {
            if (r.getPriority() == LocationRequest.PRIORITY_NO_POWER) continue;
            String[] usable = r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? new String[]{LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            boolean enabled = false, present = false;
            for (String p : usable) {
                present |= lm.getAllProviders().contains(p);
                enabled |= lm.isProviderEnabled(p);
            }
            if (!enabled) code = present ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            if (code == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) break;
        }
        Status status = code != LocationSettingsStatusCodes.RESOLUTION_REQUIRED ? new Status(code)
                : new Status(code, "Location settings are not satisfied", PendingIntent.getActivity(c.context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status), client);
    }
}
