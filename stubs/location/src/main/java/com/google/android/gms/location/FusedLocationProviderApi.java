// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {}

    /** The newest last-known fix over the LocationManager's enabled providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        return newestLastKnown(LocationServices.client(client).locationManager());
    }

    static Location newestLastKnown(LocationManager lm) {
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                    || (l.getElapsedRealtimeNanos() == best.getElapsedRealtimeNanos() && l.getTime() > best.getTime()))) best = l;
        }
        return best;
    }
}
