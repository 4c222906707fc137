// Stand-in for Google Maps Android API CameraUpdate (needs Google Play services): a camera move to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A new target, a new zoom, or both; what is not set keeps the camera's current value. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current, float minZoom, float maxZoom) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(minZoom, Math.min(maxZoom, zoom));
        return new CameraPosition(newTarget, newZoom);
    }
}
