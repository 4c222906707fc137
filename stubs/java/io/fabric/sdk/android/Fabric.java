// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric/Crashlytics is not served, and its reporting service can't be reached from here): with() only keeps the kits; nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
