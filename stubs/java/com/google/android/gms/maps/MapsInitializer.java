// Stand-in for Google Maps Android API MapsInitializer (needs Google Play services): no renderer to load.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** The stand-in has no native map code to load, so it is always ready. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
