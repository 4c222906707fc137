// Stand-in for Crashlytics (com.crashlytics.android; not served, and its crash-reporting service can't be reached from here): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
