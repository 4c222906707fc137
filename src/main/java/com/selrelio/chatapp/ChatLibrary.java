/*
 * Sets up a chat library for an Android app and holds its shared static state. initialize checks
 * the server name, stores it in static fields, sends presence updates when the app moves to the
 * foreground or background, and prepares Realm, ApiRequests, Glide and Gson. It then starts an
 * XMPP login off the main thread. The listener overload of getXmppManager rebuilds the shared
 * XmppManager whenever it is missing or not authenticated. startChat checks a user through the
 * API, then finds or creates a Realm Contact and opens ChatActivity. initialize must run before
 * anything that reads mContext, xmpp_server or primaryKeyContact.
 */
package com.selrelio.chatapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.FailListener;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.realm.Contact;
import com.selrelio.chatapp.ui.ChatActivity;
import com.selrelio.chatapp.utils.Foreground;
import com.selrelio.chatapp.xmpp.XmppManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class ChatLibrary {

    private static String TAG = "ChatLibrary";
    private static Context mContext;
    private static ChatLibrary mInstance;
    public static Handler handlerForReconnecting;

    public static boolean appIsRunning = false;
    public static boolean chatListIsRunning = false;
    public static boolean chatIsRunning = false;
    private static RequestManager glide;
    private static Gson gson;
    /**
     * Holds the highest Contact Id handed out so far, and insertContact takes incrementAndGet, so
     * a stored maximum of 7 makes the next contact Id 8.
     */
    public static AtomicInteger primaryKeyContact;
    public static String xmpp_server;
    public static boolean addFriendIsActive = true;
    /**
     * Holds the host with an "@" in front, so appending it to a username u gives the jid u@host
     * that startChat stores.
     */
    public static String server;
    private static String base64Image = null;

    public void initialize(Application mApp, String server, boolean addFriendIsActive){

        // The check uses startsWith("http"), so it rejects any name that begins with those four
        // letters, not only names with a scheme.
        if(server  == null || server.equalsIgnoreCase(""))
            throw new IllegalArgumentException("The server address should specified.");
        else if(server.startsWith("http"))
            throw new IllegalArgumentException("Server name should not start with http:// or https://");


        ChatLibrary.xmpp_server = server;
        ChatLibrary.server = "@"+server;
        ChatLibrary.addFriendIsActive = addFriendIsActive;

        Foreground.init(mApp);
        Foreground foreground = new Foreground();
        // Moving to the foreground sends setStatus(true, null), and moving to the background sends
        // the current timestamp instead. Both are skipped while no manager exists yet.
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.e(TAG, "onBecameForeground:" );
                XmppManager manager = getXmppManager();
                if (manager != null)
                    manager.setStatus(true, null);

            }

            @Override
            public void onBecameBackground() {
                Log.e(TAG, "onBecameBackground:" );
                XmppManager manager = getXmppManager();
                if (manager != null)
                    manager.setStatus(true, String.valueOf(Utils.getTimeStamp()));
            }
        });

        // Realm.init must run before initiateRealmPrimaryKeys, which opens the default Realm
        // instance.
        Realm.init(mApp.getApplicationContext());
        mContext = mApp.getApplicationContext();
        mInstance = this;
        ApiRequests.init();
        initiateRealmPrimaryKeys();
        glide = Glide.with(mApp);
        appIsRunning = true;
        gson = new Gson();
        // Runs in an AsyncTask because the listener overload of getXmppManager does blocking
        // network work. Both listener callbacks are empty, so this only brings up the shared
        // connection early.
        new loginIfNeeded().execute();
    }

    /**
     * Shuts down the shared manager if there is one and only logs a NotConnectedException. It does
     * not clear the static xmppManager field.
     */
    public static void destroy() {
        if (getXmppManager() != null) {
            try {
                getXmppManager().destroy();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setHandlerForReconnecting(Handler handlerForReconnecting) {
        ChatLibrary.handlerForReconnecting = handlerForReconnecting;
    }

    public static Handler getHandlerForReconnecting() {
        return handlerForReconnecting;
    }

    public static RequestManager getGlide() {
        return glide;
    }

    private class loginIfNeeded extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager manager) {

                }

                @Override
                public void onConnectionFailed() {

                }
            });
            return null;
        }
    }

    public static Gson getGson() {
        return gson;
    }

    private void initiateRealmPrimaryKeys() {
        Realm realm = Realm.getDefaultInstance();

        int maxContactId = 0;
        try {
            // Realm's max returns null on an empty Contact table, so intValue throws and the
            // counter starts at 0, which makes the first contact Id 1.
            maxContactId = realm.where(Contact.class).max("Id").intValue();
        } catch(NullPointerException e) {
            maxContactId = 0;
        }

        primaryKeyContact = new AtomicInteger(maxContactId);

        realm.close();
    }

    public static Context getContext() {
        return mContext;
    }

    public static ChatLibrary getInstance() {
        return mInstance == null ? new ChatLibrary() : mInstance;
    }


    //xmpp connection
    private static XmppManager xmppManager = null;

    /**
     * Returns the current manager without connecting, so callers can get null or an
     * unauthenticated connection.
     */
    public static synchronized XmppManager getXmppManager() {
        return xmppManager;
    }

    /**
     * Synchronized so that concurrent callers cannot each build a manager. It rebuilds only when
     * the manager, its connection or its authentication is missing, and otherwise goes straight to
     * onConnected. Login uses stored credentials. If login fails, it creates the account, logs out
     * and logs in again. If creation throws, the inner fallback runs. Errors inside that fallback
     * are only logged, so onConnected can still fire while the connection is unauthenticated.
     */
    public static synchronized void  getXmppManager(XmppConnectionListener listenner) {
        if(xmppManager == null || xmppManager.returnConnection() == null || !xmppManager.returnConnection().isAuthenticated()){
            try {
                xmppManager = new XmppManager(xmpp_server, mContext.getResources().getString(R.string.xmpp_port), mContext, mInstance);
                // Login and account creation are attempted only when the new manager already holds
                // both a username and a password.
                if (!xmppManager.returnConnection().isAuthenticated() && xmppManager.mUsername != null && xmppManager.mPassword != null) {
                    if (!xmppManager.performLogin(xmppManager.mUsername, xmppManager.mPassword)) {
                        XMPPConnection connection = xmppManager.returnConnection();
                        AccountManager accountManager = AccountManager.getInstance(connection);

                        //hesap yokken kayıt ediyoruz.
                        try {
                            accountManager.createAccount(xmppManager.mUsername, xmppManager.mPassword);
                            xmppManager.logoutUser(xmppManager.mUsername, xmppManager.mPassword);
                            xmppManager.performLogin(xmppManager.mUsername, xmppManager.mPassword);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            try {
                                // If logoutUser fails, the user is removed through an HTTP DELETE
                                // to the server's REST plugin, and the account is created again
                                // only when the response has a body. If logoutUser succeeds, it
                                // simply logs in.
                                if (!xmppManager.logoutUser(xmppManager.mUsername, xmppManager.mPassword)) {
                                    HttpClient client = new DefaultHttpClient();
                                    String deleteUrl = "http://" + xmpp_server + ":9090/plugins/restapi/v1/users/" + xmppManager.mUsername;
                                    HttpDelete delete = new HttpDelete(deleteUrl);
                                    delete.setHeader("Authorization", "secretkey");
                                    HttpResponse deleteResponse = client.execute(delete);
                                    HttpEntity deleteEntity = deleteResponse.getEntity();
                                    if (deleteEntity != null) {
                                        accountManager.createAccount(xmppManager.mUsername, xmppManager.mPassword);
                                        xmppManager.logoutUser(xmppManager.mUsername, xmppManager.mPassword);
                                    }
                                } else {
                                    xmppManager.performLogin(xmppManager.mUsername, xmppManager.mPassword);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                AppLog.LogE(TAG, "getXmppManager", "Xmpp kullanici girisi yapilamadi: ");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.LogE(TAG,"getXmppManager", "cannot connect xmpp server");
                listenner.onConnectionFailed();
                return;
            }
        }
        listenner.onConnected(xmppManager);
    }
    //token
    public static String getToken(){
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Clearing the field makes the next listener call to getXmppManager build a fresh manager.
     */
    public void setXmppManagerNull() {
        xmppManager = null;
    }

    public static String getBase64Image() {
        return base64Image;
    }

    public static void setBase64Image(String base64Image) {
        ChatLibrary.base64Image = base64Image;
    }

    /**
     * Contacts are added only after the API confirms the user. A false success flag and a "user
     * not found" error both report the same not-found message, and every other error reports a
     * generic one.
     */
    public static void startChat(final String name, final String username, final FailListener listener) {
        //service success ise contact yoksa contact eklenecek..

        ApiRequests.queryUser(getContext(), username, new Response.Listener<GenericResponse>() {
            @Override
            public void onResponse(GenericResponse response) {
                if(response.success){
                    // The jid is built from the username plus the "@host" suffix, and the id and
                    // image come from the API response.
                    insertContact(name, username+server, response.id, response.image);
                }else{
                    listener.onFail("Kullanıcı bulunamadı");
                }
            }
        },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getMessage() != null && error.getMessage().equalsIgnoreCase("user not found")){
                    listener.onFail("Kullanıcı bulunamadı");
                }else{
                    listener.onFail("Bir hata oluştu");
                }
            }
        });

    }

    /**
     * executeTransaction runs on the calling thread. An existing contact with the same jid is
     * reused as stored, and the given name and photo are ignored. Otherwise a new contact gets the
     * next counter Id. Either way the chat is opened from inside the transaction.
     */
    private static void insertContact(final String name, final String jid, final String user_id, final String profilePhoto) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Contact> result = realm.where(Contact.class).equalTo("jid", jid).findAll();
                if (result.size() > 0) {
                    openChat(result.get(0).realmGet$jid(), result.get(0).realmGet$user_id());
                } else {
                    Contact c = realm.createObject(Contact.class);
                    c.realmSet$Id(primaryKeyContact.incrementAndGet());
                    c.realmSet$jid(jid);
                    c.realmSet$name(name);
                    c.realmSet$user_id(user_id);
                    c.realmSet$profile_photo(profilePhoto);
                    openChat(jid, user_id);

                }

            }
        });
        realm.close();
    }

    /**
     * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start
     * ChatActivity from it.
     */
    private static void openChat(String jid, String id) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra(Constants.BUNDLE_FROM_USER_ID, id);
        intent.putExtra("EXTRA_CONTACT_JID", jid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
