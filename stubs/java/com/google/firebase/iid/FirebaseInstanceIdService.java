// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid needs Google Play services, which this host does not have): the service the app extends to hear of a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing in these stubs ever calls onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token is made or replaced; read it with FirebaseInstanceId.getInstance().getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
