/*
 * Registers itself as a LocationListener with every enabled provider and forwards fixes to the
 * single listener given to startLocationUpdates; destroy unregisters it and drops the listener.
 * getMyLocation answers from a cached fix, filled from the providers' last known fixes the first
 * time it is empty, and setLocation overwrites that cache.
 */
package com.selrelio.chatapp.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location updates from Android's LocationManager, from every enabled provider, delivered to one
 * MyLocationListener on the main thread. The caller must hold a location permission.
 */
public class LocationHelper implements LocationListener {

    private static final String TAG = "LocationHelper";
    /**
     * Minimum 5 s and 5 m between updates from each provider.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 5;

    public interface MyLocationListener {
        void onLocationUpdate(Location location);
    }

    private final LocationManager locationManager;
    private MyLocationListener listener;
    private Location location;

    public LocationHelper(Context context) {
        // The application context is used, so holding the LocationManager does not keep an
        // activity alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates(MyLocationListener listener) {
        this.listener = listener;
        if (locationManager == null) {
            return;
        }
        try {
            // Only providers enabled right now are registered; one switched on later is not picked
            // up. A SecurityException stops the loop, leaving earlier providers registered.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            AppLog.LogE(TAG, "startLocationUpdates", "no location permission");
        }
    }

    /**
     * The latest fix set or received, else the newest last known fix of the enabled providers,
     * else null.
     */
    public Location getMyLocation() {
        // Once a fix is cached it is returned on every later call without asking the providers
        // again.
        if (location == null && locationManager != null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps the newest by fix time, e.g. a GPS fix 10 minutes old loses to a
                    // network fix 1 minute old.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            } catch (SecurityException e) {
                AppLog.LogE(TAG, "getMyLocation", "no location permission");
            }
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void destroy() {
        listener = null;
        if (locationManager != null) {
            // removeUpdates covers every provider this was registered with.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving after destroy find no listener and are dropped.
        if (listener != null) {
            listener.onLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
