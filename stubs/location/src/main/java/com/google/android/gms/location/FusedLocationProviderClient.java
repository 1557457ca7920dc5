// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationApiClient client;
    private final Map<LocationCallback, List<LocationListener>> registered = new HashMap<>();

    FusedLocationProviderClient(Context context) { client = new LocationApiClient(context, Looper.getMainLooper(), null); }

    /**
     * Listens to the enabled LocationManager providers that fit the priority (GPS and network for high accuracy,
     * network or else GPS for balanced and low power, passive for no power) and hands each fix to the callback on
     * looper, no more often than the request's fastest interval. A callback registered again replaces its old request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationManager lm = client.locationManager();
        List<String> providers = new ArrayList<>();
        int priority = request.getPriority();
        if (priority == LocationRequest.PRIORITY_NO_POWER) providers.add(LocationManager.PASSIVE_PROVIDER);
        else {
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        final long fastest = request.getFastestInterval();
        final long[] lastDelivered = {Long.MIN_VALUE};
        List<LocationListener> listeners = new ArrayList<>();
        for (String p : providers) {
            if (!lm.getAllProviders().contains(p) || !lm.isProviderEnabled(p)) continue;
            LocationListener l = new LocationListener() {
                @Override public void onLocationChanged(Location location) {
                    long now = SystemClock.elapsedRealtime();
                    if (lastDelivered[0] != Long.MIN_VALUE && now - lastDelivered[0] < fastest) return;
                    lastDelivered[0] = now;
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override public void onProviderEnabled(String provider) {}

                @Override public void onProviderDisabled(String provider) {}
            };
            lm.requestLocationUpdates(p, request.getInterval(), 0f, l, looper != null ? looper : Looper.getMainLooper());
            listeners.add(l);
        }
        registered.put(callback, listeners);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners = registered.remove(callback);
        if (listeners != null) for (LocationListener l : listeners) client.locationManager().removeUpdates(l);
        return Tasks.forResult(null);
    }
}
