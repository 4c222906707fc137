// Stand-in for Google Maps Android API LatLng (needs Google Play services): a point in degrees.
package com.google.android.gms.maps.model;

/**
 * Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180), so 190 becomes -170.
 */
public final class LatLng {
    /**
     * Without equals, two equal points are different objects here, unlike the real LatLng.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
