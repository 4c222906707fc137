// Stand-in for Google Play services FusedLocationProviderApi (needs Google Play services): fed by Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Each requesting listener gets an android.location.LocationListener on the network provider, and
 * on GPS too for PRIORITY_HIGH_ACCURACY, registered on the main looper with the request's
 * interval; every fix those providers report is forwarded to it.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Throws SecurityException, as LocationManager does, without a location permission. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager lm = locationManager(client);
        unregister(lm, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, forwarder, Looper.getMainLooper());
            }
            if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0f, forwarder, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            lm.removeUpdates(forwarder);
            throw e;
        }
        registered.put(listener, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        unregister(locationManager(client), listener);
    }

    private void unregister(LocationManager lm, LocationListener listener) {
        android.location.LocationListener forwarder = registered.remove(listener);
        if (forwarder != null) {
            lm.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        // As in Play services, a client without LocationServices.API or not yet connected gets an
        // IllegalStateException.
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient was built without LocationServices.API");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet");
        }
        return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
    }
}
