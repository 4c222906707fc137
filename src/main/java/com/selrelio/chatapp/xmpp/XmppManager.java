/*
 * Manages one XMPP connection with Smack, held in static fields so every XmppManager instance
 * shares it. The constructor reads the saved credentials and calls init, which builds the
 * connection once, connects it and sets up the roster. performLogin must follow a successful init.
 * On success it registers the stanza listeners once, starts pinging and posts onXmppLoginSuccess
 * on EventBus. Connection, login and ping failures go to failed. failed starts the run retry loop
 * on a main-looper Handler stored in ChatLibrary and reports the error text to the logging API. A
 * successful login, an authenticated event or any incoming stanza cancels that loop. destroy
 * resets the shared connection so the next init rebuilds it.
 */
package com.selrelio.chatapp.xmpp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.events.onPresenceReceived;
import com.selrelio.chatapp.events.onXmppFailed;
import com.selrelio.chatapp.events.onXmppLoginSuccess;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.StanzaUtils;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.interfaces.XmppMessageListener;
import com.selrelio.chatapp.realm.ChatMessage;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppManager implements Serializable {

    /**
     * Holds the local part of the stored jid, e.g. "user@host" gives "user". After an
     * AlreadyLoggedInException it holds the full stored jid instead.
     */
    public String mUsername;
    public String mPassword;
    private ChatLibrary app;
    private Context ctx;
    private String server;
    private int port;
    private Roster.SubscriptionMode subMode;
    /**
     * Static, so the configuration and connection built by the first instance, including its port,
     * are reused by all later instances until destroy clears the connection.
     */
    private static XMPPTCPConnectionConfiguration config;
    private static XMPPTCPConnection connection;
    private boolean available;
    Gson gson;
    private Roster mRoster;
    private Presence presence;
    static String passWord;
    private static final String TAG = XmppManager.class.getSimpleName();
    /**
     * Static guard so the stanza listeners are added to the shared connection only once per
     * connection; destroy sets it back to false.
     */
    private static boolean isSetBefore = false;

    // Retries the connection every 3 seconds until a stanza arrives or login succeeds
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Each tick posts onXmppFailed and asks the app for a manager again. It reschedules
            // only while ChatLibrary still holds a handler, so clearing the handler on success
            // ends the chain even if a tick is already queued.
            new getXmppConnection().execute();
            EventBus.getDefault().post(new onXmppFailed());
            if (ChatLibrary.getHandlerForReconnecting() != null) {
                ChatLibrary.getHandlerForReconnecting().postDelayed(run, 3000L);
            }
        }
    };

    /**
     * Integer.valueOf throws NumberFormatException when port is not numeric. The credentials come
     * from the same preference keys ChatUtils reads.
     */
    public XmppManager(String server, String port, Context ctx, ChatLibrary app) {
        this.server = server;
        this.port = Integer.valueOf(port);
        this.ctx = ctx;
        this.app = app;
        this.gson = new Gson();
        subMode = Roster.SubscriptionMode.accept_all;
        String xmpp_jid = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_jid", null);
        mPassword = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_password", null);

        if (xmpp_jid == null) {
            mUsername = "";
        } else {
            mUsername = xmpp_jid.split("@")[0];
        }
        init();
    }

    /**
     * Returns true when the connection is already connected or connect() succeeds, before any
     * login. Returns false after handing an XMPP, Smack or I/O error to failed.
     */
    public boolean init() {
        if (connection == null) {
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

            // The service name comes from ChatLibrary.xmpp_server, TLS is required, and the
            // connect and reply timeouts are 50000 ms.
            config = builder
                    .setServiceName(ChatLibrary.xmpp_server)
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setConnectTimeout(50000)
                    .build();

            connection = new XMPPTCPConnection(config);

            connection.setPacketReplyTimeout(50000L);


        }
        try {
            AppLog.LogE(TAG, "init", connection.isConnected() + "   " + connection.isAuthenticated());

            if (connection.isConnected()) {
                // true means connected, as in the branch below; only a logged-in connection is a
                // login success.
                if (connection.isAuthenticated())
                    EventBus.getDefault().post(new onXmppLoginSuccess());

                // The roster is fetched again for every instance, so mRoster is set even when the
                // shared connection was connected earlier.
                mRoster = Roster.getInstanceFor(connection);
                mRoster.setRosterLoadedAtLogin(true);
                mRoster.setSubscriptionMode(subMode);
                return true;
            } else {
                connection.connect();
                AppLog.Log(TAG, "init", "connected to:" + connection.getHost());
                mRoster = Roster.getInstanceFor(connection);
                mRoster.setRosterLoadedAtLogin(true);
                mRoster.setSubscriptionMode(subMode);
                // A new listener is added each time this branch connects. Only closing on error
                // and failed reconnection trigger the retry loop, and authentication stops it.
                ConnectionListener connectionListener = new ConnectionListener() {
                    @Override
                    public void connected(XMPPConnection connection) {

                    }

                    @Override
                    public void authenticated(XMPPConnection connection, boolean resumed) {
                        if (ChatLibrary.getHandlerForReconnecting() != null) {
                            ChatLibrary.getHandlerForReconnecting().removeCallbacks(run);
                            ChatLibrary.setHandlerForReconnecting(null);
                        }
                    }

                    @Override
                    public void connectionClosed() {

                    }

                    @Override
                    public void connectionClosedOnError(Exception e) {
                        failed(e.getMessage());
                    }

                    @Override
                    public void reconnectionSuccessful() {

                    }

                    @Override
                    public void reconnectingIn(int seconds) {

                    }

                    @Override
                    public void reconnectionFailed(Exception e) {
                        failed(e.getMessage());
                    }
                };

                connection.addConnectionListener(connectionListener);
                return true;


            }

        } catch (XMPPException e) {
            failed(e.getMessage());
            e.printStackTrace();
            AppLog.Log(TAG, "init", "error connecting");
        } catch (SmackException e) {
            e.printStackTrace();
            failed(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            failed(e.getMessage());
        }
        return false;
    }


    /**
     * Creates the handler only when none exists, so repeated failures never start a second loop. A
     * message longer than 300 characters is cut to its first 300, e.g. a 450-character error sends
     * 300. A null or empty message only schedules the retry.
     */
    private void failed(String exMsg) {
        if (ChatLibrary.getHandlerForReconnecting() == null) {
            ChatLibrary.setHandlerForReconnecting(new Handler(Looper.getMainLooper()));
            ChatLibrary.getHandlerForReconnecting().postDelayed(run, 3000L);
        }

        if (exMsg != null && !exMsg.equalsIgnoreCase("")) {
            if (exMsg.length() > 300) {
                exMsg = exMsg.substring(0, 300);
            }
            new sendExceptionLog().execute(exMsg);
        }
    }

    /**
     * A retry tick consists only of this request to the app. Both callbacks are empty, so the
     * outcome is not observed here.
     */
    private class getXmppConnection extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            app.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {

                }

                @Override
                public void onConnectionFailed() {

                }
            });
            return null;
        }
    }

    public XMPPConnection returnConnection() {
        return connection;
    }

    /**
     * Unlike performLogin, this skips the connection check, never calls failed on an error and
     * pings every 3 seconds instead of 10. The ping-failure listener still feeds failed.
     */
    public boolean performJustLogin(String pusername, String ppassword) {

        try {
            connection.login(pusername, ppassword);
            if (ChatLibrary.getHandlerForReconnecting() != null) {
                ChatLibrary.getHandlerForReconnecting().removeCallbacks(run);
                ChatLibrary.setHandlerForReconnecting(null);
            }
            EventBus.getDefault().post(new onXmppLoginSuccess());
            // Only the first successful login on a connection adds the listeners. Later logins
            // reuse them, so incoming stanzas stay with the first instance's app.
            if (!isSetBefore) {
                startXmppChatService();
            }
            AppLog.Log(TAG, "performLogin", "Logged in as: " + connection.getUser());
            PingManager pingManager = PingManager.getInstanceFor(connection);
            pingManager.setPingInterval(3);
            pingManager.registerPingFailedListener(new PingFailedListener() {
                @Override
                public void pingFailed() {
                    failed(null);
                }
            });
            return true;

        } catch (XMPPException e) {
            e.printStackTrace();
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");

        } catch (SmackException e) {
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");
            e.printStackTrace();
        } catch (IOException e) {
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the password in the static passWord before anything else. With no connected
     * connection it starts the retry loop and returns false without trying.
     */
    public boolean performLogin(String pusername, String ppassword) {
        passWord = ppassword;
        if (connection == null || !connection.isConnected()) {
            failed(null);
            return false;
        }
        try {
            connection.login(pusername, ppassword);
            if (ChatLibrary.getHandlerForReconnecting() != null) {
                ChatLibrary.getHandlerForReconnecting().removeCallbacks(run);
                ChatLibrary.setHandlerForReconnecting(null);
            }
            EventBus.getDefault().post(new onXmppLoginSuccess());
            if (!isSetBefore) {
                startXmppChatService();
            }
            AppLog.Log(TAG, "performLogin", "Logged in as: " + connection.getUser());
            PingManager pingManager = PingManager.getInstanceFor(connection);
            pingManager.setPingInterval(10);
            pingManager.registerPingFailedListener(new PingFailedListener() {
                @Override
                public void pingFailed() {
                    failed(null);
                }
            });
            return true;

        } catch (XMPPException e) {
            e.printStackTrace();
            failed(e.getMessage());
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");

        } catch (SmackException e) {
            // On AlreadyLoggedInException the fields are reloaded from preferences, with empty
            // strings as defaults, and the retry path still runs.
            if (e instanceof SmackException.AlreadyLoggedInException) {
                mUsername = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_jid", "");
                mPassword = PreferenceManager.getDefaultSharedPreferences(ctx).getString("xmpp_password", "");
            }
            e.printStackTrace();
            failed(e.getMessage());
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");
        } catch (IOException e) {
            e.printStackTrace();
            failed(e.getMessage());
            AppLog.Log(TAG, "performLogin", "Login Failure Error...");
        }
        // Every error path reaches this second call. The handler already exists after the catch,
        // so no new loop starts, and a null message sends no log.
        failed(null);
        return false;
    }

    /**
     * Returns false without a request when not connected. An XMPP error whose message contains
     * "conflict" returns true, so registering an existing name counts as success.
     */
    public boolean createAccount(String pusername, String ppassword) {
        if (connection == null || !connection.isConnected()) {
            return false;
        }
        AccountManager accountManager = AccountManager.getInstance(connection);
        try {
            accountManager.createAccount(pusername, ppassword);
            return true;
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            return false;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            // An existing account counts as success
            if (e.getMessage().contains("conflict")) {
                return true;
            }
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends an HTTP DELETE for mUsername's sessions to the server's REST API on port 9090. Only a
     * 200 response leads on to performLogin with the given credentials. An I/O error from execute
     * leaves the response null and returns false, while performLogin's own failures go through
     * failed.
     */
    public boolean logoutUser(String pusername, String ppassword) throws IOException, SmackException {
        HttpClient client = new DefaultHttpClient();
        String deleteUrl = "http://" + ChatLibrary.xmpp_server + ":9090/plugins/restapi/v1/sessions/" + mUsername;
        HttpDelete delete = new HttpDelete(deleteUrl);
        delete.setHeader("Authorization", "REST_API_SECRET");
        HttpResponse deleteResponse = null;
        try {
            deleteResponse = client.execute(delete);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (deleteResponse != null && deleteResponse.getStatusLine().getStatusCode() == 200) {
            return performLogin(pusername, ppassword);
        }
        return false;
    }

    /**
     * When not connected, returns an array of three nulls. Otherwise slot 0 is the bare jid cut
     * before "/", e.g. "user@host/phone" gives "user@host". Slots 1 and 2 come from the presence
     * last sent by setStatus(boolean, String).
     */
    private String[] getUserInfo() {
        String[] userInfo = new String[3];
        if (connection == null || !connection.isConnected()) {
            return userInfo;
        }

        userInfo[0] = connection.getUser();
        userInfo[0] = userInfo[0].substring(0, userInfo[0].indexOf("/"));
        available = presence.isAvailable();
        if (available)
            userInfo[1] = "online";
        else
            userInfo[1] = "offline";

        userInfo[2] = presence.getStatus();
        return userInfo;
    }

    /**
     * The null filters make the incoming listener see every stanza and the sending listener log
     * every outgoing presence or message.
     */
    private void startXmppChatService() {
        isSetBefore = true;

        connection.addSyncStanzaListener(messageListener, null);
        StanzaListener packetListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet instanceof Presence) {
                    AppLog.LogE(TAG, "messageListener", "presence sent : " + packet);
                } else if (packet instanceof Message) {
                    AppLog.LogE(TAG, "messageListener", "Message sent : " + packet);
                }
            }
        };

        connection.addPacketSendingListener(packetListener, null);

    }

    StanzaListener messageListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            // Any incoming stanza cancels the retry loop, since traffic shows the connection is
            // alive.
            if (ChatLibrary.getHandlerForReconnecting() != null) {
                ChatLibrary.getHandlerForReconnecting().removeCallbacks(run);
                ChatLibrary.setHandlerForReconnecting(null);
            }
            if (packet instanceof Presence) {
                AppLog.LogE(TAG, "messageListener", "presence received : " + packet);
                Presence p = (Presence) packet;
                EventBus.getDefault().post(new onPresenceReceived(p));
                // Accept subscription requests and subscribe back
                if (p.getType().equals(Presence.Type.subscribe)) {
                    Presence resp = new Presence(Presence.Type.subscribed);
                    resp.setMode(Presence.Mode.available);
                    resp.setPriority(1);
                    resp.setTo(p.getFrom());
                    connection.sendStanza(resp);
                    Presence resp2 = new Presence(Presence.Type.subscribe);
                    resp2.setTo(p.getFrom());
                    connection.sendStanza(resp2);
                }
            } else if (packet instanceof Message) {
                AppLog.LogE(TAG, "messageListener", "Message received : " + packet);
                // Messages are handed to StanzaUtils only after the app supplies a non-null
                // manager; a failed request drops the message after logging it.
                app.getXmppManager(new XmppConnectionListener() {
                    @Override
                    public void onConnected(XmppManager xmppManager) {
                        if (xmppManager != null) {
                            StanzaUtils.handleStanza(packet, app.getXmppManager());
                        } else {
                            AppLog.LogE(TAG, "messageListener", "app.getManager null");
                        }
                    }

                    @Override
                    public void onConnectionFailed() {

                    }
                });

            }

        }
    };


    class sendExceptionLog extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // Uses "0" as the user id when none is stored, and sends the message text from the
            // first argument.
            String userId = PreferenceManager.getDefaultSharedPreferences(XmppManager.this.ctx).getString("user_id", "0");
            ApiRequests.log(this, userId, strings[0]);
            return null;
        }
    }

    /**
     * Does nothing unless connected and authenticated. The sent presence is kept in the field that
     * getUserInfo reads.
     */
    public void setStatus(boolean status, String text) {
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated())
            return;
        Presence.Type type = status ? Presence.Type.available : Presence.Type.unavailable;
        presence = new Presence(type);
        presence.setPriority(1);
        presence.setStatus(text);
        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the roster is missing, when the roster has no presence for the entry, or
     * when the address is not in the roster. In that last case it also sends a subscribe request,
     * so a later call may find the entry.
     */
    public org.jivesoftware.smack.packet.Presence getStatus(String email) {
        if (mRoster != null) {
            RosterEntry entry = mRoster.getEntry(email);
            if (entry != null) {
                Presence presence = mRoster.getPresence(entry.getUser());
                if (presence != null) {
                    return presence;
                }
            } else {
                sendSubscribeMe(email);
            }
        }
        return null;
    }


    private void sendSubscribeMe(String email) {
        Presence resp = null;
        try {
            resp = new Presence(Presence.Type.subscribe);
            resp.setTo(email);
            resp.setPriority(1);
            connection.sendStanza(resp);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    private void setStatus() {
        // Send current presence to server
        Presence presence = new Presence(Presence.Type.available);
        presence.setPriority(1);
        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the connection is null or already disconnected; in that case the
     * connection is not cleared and isSetBefore stays set. Otherwise it disconnects and clears
     * both, so the next init builds a new connection and the next login adds the listeners again.
     */
    public void destroy() throws SmackException.NotConnectedException {
        if (connection == null || !connection.isConnected())
            return;
        connection.disconnect();
        connection = null;
        isSetBefore = false;
    }

    /**
     * The ChatMessage travels as Gson JSON in an "istek" extension element, and the sender is set
     * to mUsername. onSent means sendStanza returned without error. On NotConnectedException the
     * listener gets onFailed and the retry loop starts. The listener must not be null.
     */
    public void sendMessage(String jid, ChatMessage msg, XmppMessageListener xmppMessageListener) throws XMPPException {
        AppLog.Log(TAG, "sendMessage", "message send to:" + jid);
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(jid, org.jivesoftware.smack.packet.Message.Type.normal);
        message.setFrom(mUsername);


        DefaultExtensionElement ext = new DefaultExtensionElement("istek",
                "selrelio:chat:app");
        ext.setValue("message", gson.toJson(msg, ChatMessage.class));
        message.addExtension(ext);

        AppLog.Log(TAG, "sendMessage", "send xml" + message.toXML().toString());
        try {
            connection.sendStanza(message);
            xmppMessageListener.onSent();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            xmppMessageListener.onFailed();
            failed(e.getMessage());
        }

    }

}
