/*
 * Turns incoming FCM data messages into tapable notifications and then checks the chat connection.
 * onMessageReceived passes the payload's "message" and "type" values to sendMessageNotification.
 * That method reads the user's notification, vibration and ringtone preferences, picks a channel
 * that matches the vibration choice, and posts under a random id. If the chat library holds no
 * XmppManager, checkAndCloseXmppConnection builds one and logs in again when it is connected but
 * not authenticated. A notification payload on its own is only logged.
 */
package com.lorritia.mobildefter.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.xmpp.XmppManager;

import java.util.Random;

import org.jivesoftware.smack.SmackException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Looked up again on each call to sendMessageNotification, so it holds the system service from
     * the last message.
     */
    NotificationManager mNotificationManager;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLog.LogE(TAG, "**************************** PUSH RECEIVED ", " *****************");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "ChatMessage data payload: " + remoteMessage.getData());

            // The instance is not kept. Only its constructor's effects matter, and they happen
            // before the notification is built and getXmppManager is read.
            new ChatLibrary();
            // Either value may be null if the sender left out the key. A null "type" is simply not
            // put into the intent.
            sendMessageNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("type"));

            // A new connection check is made only when the chat library has no manager of its own.
            if (ChatLibrary.getXmppManager() == null) {
                checkAndCloseXmppConnection();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "ChatMessage Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */

    private void sendMessageNotification(String msg, String type) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("todo", "message");
        if (type != null) {
            intent.putExtra("type", type);
        }
        // Every notification uses request code 0. FLAG_CANCEL_CURRENT therefore replaces any
        // earlier pending intent to MainActivity, and the extras always come from the latest
        // message.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Both switches default to on, so a fresh install notifies with vibration.
        boolean notificate = prefs.getBoolean("notifications", true);
        boolean vibrate = prefs.getBoolean("notifications_vibrate", true);
        // If no ringtone is stored, the system default notification sound URI is used.
        Uri u = Uri.parse(prefs.getString("notifications_ringtone", "content://settings/system/notification_sound"));

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows a notification only on a channel, and the channel decides the vibration.
        String channel = vibrate ? TAG + "_vibrate" : TAG;
        // Channels exist from API 26 onward. Creating a channel whose id already exists keeps the
        // settings the user changed, so doing this on every message does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel nc = new NotificationChannel(channel, getString(R.string.app_name) + (vibrate ? " (titreşimli)" : ""), NotificationManager.IMPORTANCE_DEFAULT);
            nc.enableVibration(vibrate);
            mNotificationManager.createNotificationChannel(nc);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channel)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(u)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setContentTitle(getString(R.string.app_name));

        mBuilder.setContentIntent(pIntent);

        // random notification id - prevents overwriting
        int notificationId = new Random().nextInt(8999) + 1000;

        // The id is a random number from 1000 to 9998, so most messages get their own
        // notification. When notifications are off, nothing is posted. Otherwise vibration is
        // added to the lights only when vibrate is on.
        if (vibrate && notificate) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            mNotificationManager.notify(notificationId, mBuilder.build());
        } else if (!vibrate && notificate) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            mNotificationManager.notify(notificationId, mBuilder.build());

        }
    }

    /***
     * Logs in again when the XMPP connection is up but not authenticated.
     */
    private void checkAndCloseXmppConnection() {
        // A new manager is built from the library's server, the port string resource and the
        // shared chat instance. It is not stored anywhere.
        XmppManager xmpp = new XmppManager(ChatLibrary.xmpp_server, this.getResources().getString(R.string.xmpp_port),
                this.getApplicationContext(), ChatLibrary.getInstance());

        // Login runs only when a connection exists and is connected but not yet authenticated.
        // This relies on the manager already holding a username and password. An already
        // authenticated connection is left as it is.
        if (xmpp != null && xmpp.returnConnection() != null && !xmpp.returnConnection().isAuthenticated()
                && xmpp.returnConnection().isConnected()) {

            if (xmpp.mUsername != null && xmpp.mPassword != null && xmpp.performJustLogin(xmpp.mUsername, xmpp.mPassword)) {
            }
        } else if (xmpp != null && xmpp.returnConnection() != null && xmpp.returnConnection().isAuthenticated()) {
        }
    }

    /**
     * After one second on the main thread, destroys the given manager and logs the disconnect. The
     * log line is written even if destroy throws NotConnectedException.
     */
    private void schuduleHandler(final XmppManager manager) {
        final Handler h = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    manager.destroy();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                AppLog.LogE(TAG, "checkAndCloseXmppConnection", "Xmpp connection disconnected...");
            }
        };

        h.postDelayed(r, 1000);

    }
}
