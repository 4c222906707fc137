// Stand-in for Google Maps Android API BitmapDescriptor (needs Google Play services): names a marker image.
package com.google.android.gms.maps.model;

/** Holds the drawable resource a marker icon was made from; nothing is drawn. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
