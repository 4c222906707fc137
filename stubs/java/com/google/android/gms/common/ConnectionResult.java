// Stand-in for Google Play services ConnectionResult (needs Google Play services): the outcome of a connection.
package com.google.android.gms.common;

/** The stand-ins never fail to connect, so only success is named. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
