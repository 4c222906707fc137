/*
 * Sends each new Firebase registration token to the backend. onTokenRefresh passes the token
 * straight to sendRegistrationToServer, which sends it through the login API together with the
 * XMPP credentials stored in the default shared preferences. Both the success and the error
 * outcome are only logged.
 */
package com.selrelio.chatapp.firebase;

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

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ChatLibrary.getContext());

        // A missing jid key reads as the default empty string, and in that case the request is
        // skipped and this token is never sent.
        if (!sharedPref.getString("xmpp_jid","").equalsIgnoreCase("")) {
            // The password also falls back to an empty string. Each listener logs the server or
            // Volley message, or a fixed word when that message is null.
            ApiRequests.userLogin(this, sharedPref.getString("xmpp_jid",""), sharedPref.getString("xmpp_password",""), token, new Response.Listener<GenericResponse>() {
                @Override
                public void onResponse(GenericResponse response) {
                    AppLog.LogE(TAG,"sendRegistrationToServer",(response.message == null) ? "onResponse" : response.message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.LogE(TAG,"sendRegistrationToServer",(error.getMessage() == null) ? "onErrorResponse" : error.getMessage());
                }
            });
        }
    }
}
