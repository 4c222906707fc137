/*
 * Sends the device's current Firebase instance ID token to the chat server whenever Firebase
 * issues or refreshes it. onTokenRefresh reads the new token and passes it to
 * sendRegistrationToServer. That method logs in again with the XMPP credentials kept in default
 * shared preferences, with the token included. It only sends when a jid is stored, and both
 * outcomes of the request are just logged.
 */
package com.lorritia.mobildefter.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.helper.AppLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is written to the debug log in full, so it can be read from logcat.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // The token is passed on at once and is not stored here. If no jid is saved yet, the send
        // below is skipped and this token is not delivered.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the new token to the chat server by logging in with the stored XMPP credentials.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // The preferences come from the chat library's context, so they are the same ones where
        // the login flow saved xmpp_jid and xmpp_password.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChatLibrary.getContext());
        String jid = prefs.getString("xmpp_jid", "");
        // An empty or missing jid means no user has logged in yet. In that case no request is
        // made.
        if (!prefs.getString("xmpp_jid", "").equalsIgnoreCase("")) {

            ApiRequests.userLogin(this, jid.split("@")[0], prefs.getString("xmpp_password",""), token, new Response.Listener<GenericResponse>() {
                @Override
                public void onResponse(GenericResponse response) {
                    // The success and error callbacks only log. Falling back to a fixed text keeps
                    // a null message from being logged as "null".
                    AppLog.LogE(TAG, "sendRegistrationToServer", response.message == null ? "onResponse" : response.message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.LogE(TAG, "sendRegistrationToServer", error.getMessage() == null ? "onErrorResponse" : error.getMessage());
                }
            });
        }

    }
}
