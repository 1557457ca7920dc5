// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Both client builders return a LocationApiClient whose connection callback gets a null Bundle
 * once GoogleApiClient asks for the remote service.
 */
public final class LocationServices {
    static final Api.ClientKey<LocationApiClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocationApiClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationApiClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                     GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new LocationApiClient(context, looper, () -> callbacks.onConnected(null));
                }

                @Override
                public LocationApiClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                     com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks,
                                                     com.google.android.gms.common.api.internal.OnConnectionFailedListener failed) {
                    return new LocationApiClient(context, looper, () -> callbacks.onConnected(null));
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    static LocationApiClient client(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return apiClient.getClient(CLIENT_KEY);
    }
}
