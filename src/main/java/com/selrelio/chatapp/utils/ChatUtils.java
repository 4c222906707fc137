/*
 * Provides helpers to open the chat list screen and to make sure the shared XMPP connection is
 * logged in. checkLoggedUser runs on a background thread and asks ChatLibrary for its XmppManager.
 * It calls login when the manager, its connection or its authentication is missing, or when the
 * connection fails. login reads the saved jid and password from default shared preferences. It
 * starts doLogin only when both are present and the password is not empty.
 */
package com.selrelio.chatapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.ui.ChatListActivity;
import com.selrelio.chatapp.xmpp.XmppManager;

public class ChatUtils {
    /**
     * The activity is started from whatever context is passed in. Nothing is added to the intent.
     */
    public static void openChatlist(Context mContext) {
        Intent intent = new Intent(mContext, ChatListActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Returns silently when no jid is stored; an empty or missing password also ends here without
     * an attempt. The credentials are only checked here; doLogin is started without them.
     */
    private static void login(Context ctx) {
        String jid = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_jid", null);
        String password = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_password", null);
        AppLog.Log("jid:" + jid, "", "");
        if (jid == null) {
            return;
        }
        if (password == null || password.equalsIgnoreCase("")) {
        } else {
            new doLogin().execute();
        }
    }

    /**
     * Runs the manager request off the main thread; both callbacks only log the outcome.
     */
    private static class doLogin extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            new ChatLibrary().getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {
                    AppLog.Log("UtilUI doLogin onConnected", "", "");
                }

                @Override
                public void onConnectionFailed() {
                    AppLog.Log("UtilUI doLogin onConnectionFailed", "", "");
                }
            });
            return null;
        }
    }

    /**
     * Keeps the context so the listener callbacks can call login from the background thread.
     */
    public static class checkLoggedUser extends AsyncTask<Void, Void, Void> {
        Context context;

        public checkLoggedUser(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            new ChatLibrary().getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {
                    // Of the four outcomes, only a connected and authenticated connection skips
                    // the login attempt.
                    if (xmppManager == null) {
                        login(context);
                    } else {
                        if (xmppManager.returnConnection() == null) {
                            login(context);
                        } else {
                            if (xmppManager.returnConnection().isAuthenticated()) {

                            } else {
                                login(context);
                            }
                        }
                    }
                }

                @Override
                public void onConnectionFailed() {
                    login(context);
                }
            });


            return null;
        }

    }
}
