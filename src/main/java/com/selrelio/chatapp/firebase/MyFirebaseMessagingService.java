/*
 * Handles incoming push messages. For a data payload, it builds a notification from the "data" and
 * "type" entries. When no shared XmppManager exists yet, it also creates one and tries to log it
 * in. A notification payload is only logged. A helper can destroy a given XmppManager one second
 * later on the main thread.
 */
package com.selrelio.chatapp.firebase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.xmpp.XmppManager;

import org.jivesoftware.smack.SmackException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLog.LogE(TAG, "**************************** PUSH RECEIVED ", " *****************");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "ChatMessage data payload: " + remoteMessage.getData());
            new ChatLibrary();
            // Both values are read from the data map by key, so a missing key passes null to
            // sendNotification.
            Utils.sendNotification(remoteMessage.getData().get("data"),remoteMessage.getData().get("type"),getApplicationContext());

            if(ChatLibrary.getXmppManager() == null) {
                checkAndCloseXmppConnection();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "ChatMessage Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds a new XmppManager from the library's server address, the port string resource, the
     * application context and the library instance.
     */
    private void checkAndCloseXmppConnection(){

        XmppManager xmppManager = new XmppManager(ChatLibrary.xmpp_server, getResources().getString(R.string.xmpp_port), getApplicationContext(), ChatLibrary.getInstance());

        // Logs in only when a connection exists, is connected but not yet authenticated, and the
        // manager holds both a username and a password. An authenticated or absent connection is
        // left as it is.
        if (xmppManager != null && xmppManager.returnConnection() != null && !xmppManager.returnConnection().isAuthenticated() && xmppManager.returnConnection().isConnected()){
            if (xmppManager.mUsername != null && xmppManager.mPassword != null && xmppManager.performJustLogin(xmppManager.mUsername,xmppManager.mPassword)){
            }
        }else if (xmppManager != null && xmppManager.returnConnection() != null && xmppManager.returnConnection().isAuthenticated()){
        }
    }

    /**
     * Posts the destruction of the given manager to the main looper after 1000 ms. A
     * NotConnectedException from destroy is printed, and the disconnect line is logged in either
     * case.
     */
    private void schuduleHandler(final XmppManager xmppManager) {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    xmppManager.destroy();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                AppLog.LogE(TAG,"checkAndCloseXmppConnection","Xmpp connection disconnected...");
            }
        }, 1000);

    }
}
