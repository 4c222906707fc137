// Stand-in for Google Maps Android API UiSettings (needs Google Play services): the map's controls and gestures.
package com.google.android.gms.maps;

/** Keeps the settings; no controls are drawn. */
public final class UiSettings {
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled = true;
    boolean compassEnabled = true;
    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
