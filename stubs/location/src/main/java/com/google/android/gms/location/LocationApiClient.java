// Stand-in for com.google.android.gms:play-services-location, whose fused provider needs Google Play services at
// run time. It hands on to android.location.LocationManager (under Robolectric, ShadowLocationManager feeds it).
// The client that GoogleApiClient (served play-services-base) builds for LocationServices.API. It needs no
// Google Play services: it reports its binding and then its connection at once (on the client's looper, as
// GoogleApiClient wants) and holds the context whose LocationManager the API reads.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Connection state is one flag that connect sets and either disconnect clears, and the
 * getRemoteService post runs the onConnected runnable; unlike a BaseGmsClient, it binds no
 * service, and its isConnecting stays false even between connect and the posted binding report.
 */
final class LocationApiClient implements Api.Client {
    final Context context;
    private final Looper looper;
    private final Runnable onConnected;
    private boolean connected;

    LocationApiClient(Context context, Looper looper, Runnable onConnected) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.looper = looper;
        this.onConnected = onConnected;
    }

    LocationManager locationManager() { return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connected = true;
        new Handler(looper).post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
    }

    @Override public void disconnect() { connected = false; }

    @Override public void disconnect(String reason) { connected = false; }

    @Override public boolean isConnected() { return connected; }

    @Override public boolean isConnecting() { return false; }

    @Override public boolean requiresGooglePlayServices() { return false; }

    @Override public boolean requiresSignIn() { return false; }

    @Override public boolean requiresAccount() { return false; }

    @Override public boolean providesSignIn() { return false; }

    @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }

    @Override public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) { new Handler(looper).post(onConnected); }

    @Override public int getMinApkVersion() { return 0; }

    @Override public Intent getSignInIntent() { return null; }

    @Override public IBinder getServiceBrokerBinder() { return null; }

    @Override public String getEndpointPackageName() { return context.getPackageName(); }

    @Override public String getLastDisconnectMessage() { return null; }

    @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }

    @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }

    @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }

    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("LocationApiClient connected=").append(String.valueOf(connected)).println();
    }
}
