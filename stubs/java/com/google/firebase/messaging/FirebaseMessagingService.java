// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM delivery needs Google Play services, which this host does not have): the service the app extends to receive a push.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing in these stubs ever calls onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each push delivered to the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
