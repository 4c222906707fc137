// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric/Crashlytics is not served, and its reporting service can't be reached from here): what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
