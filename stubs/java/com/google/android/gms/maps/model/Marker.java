// Stand-in for Google Maps Android API Marker (needs Google Play services): a marker put on a GoogleMap.
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addMarker from the options as they were at that moment. */
public final class Marker {
    /**
     * Fixed here, whereas the real Marker can be moved, retitled and removed.
     */
    private final LatLng position;
    private final String title;

    /** Used by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
