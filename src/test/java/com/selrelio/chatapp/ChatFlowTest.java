/*
 * Robolectric tests of the chat library inside the app, run against a live chat API backend and an
 * XMPP server. Sign-up and login register a chat API user and an XMPP account. A second Smack
 * connection acts as another phone and exchanges "istek" extension payloads with ChatActivity.
 * Further tests cover clearing chat state through the drawer's exit item and reporting tokens
 * through the two token-refresh services. setUp resets the default EventBus and waits for
 * ChatLibrary's asynchronous initialization. tearDown closes the chat screen, the other phone's
 * connection and ChatLibrary, so the next test starts without a live session.
 */
package com.selrelio.chatapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.activities.AppActivity2;
import com.lorritia.mobildefter.activities.LoginActivity;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.activities.SignupActivity;
import com.lorritia.mobildefter.activities.SplashActivity;
import com.mikepenz.materialdrawer.Drawer;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.realm.Contact;
import com.selrelio.chatapp.ui.ChatActivity;
import com.selrelio.chatapp.xmpp.XmppManager;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lorritia.mobildefter.TestSupport.unique;
import static com.lorritia.mobildefter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat against the chat API stand-in and prosody: registration, a conversation with another phone
 * (a plain Smack connection), the chat side of the drawer's exit, the token services.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

    /**
     * XMPP service name; every JID in these tests is a user name + "@" + DOMAIN.
     */
    static final String DOMAIN = "chat.ledger-app.example";
    /**
     * Namespace of the "istek" extension that carries each chat payload as JSON; send and payload
     * both use it, so it must match what the app writes and reads.
     */
    static final String NS = "selrelio:chat:app";

    Application app;
    SharedPreferences prefs;
    /**
     * Set by phone(), and disconnected in tearDown when present.
     */
    XMPPTCPConnection phone;
    /**
     * Set by openChatFromVehicleDetail and kept so tearDown can end the activity's lifecycle.
     */
    ActivityController<ChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        // A fresh default EventBus: the old one keeps earlier tests' activities registered, and its main-thread poster
        // stays "busy" for good when a test ends while its message is queued (Robolectric drops the main looper's
        // queue between tests), so no @Subscribe(MAIN) event would reach this test's screens.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a fresh instance
        // with no subscribers.
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // App.onCreate runs ChatLibrary.initialize in an AsyncTask
        waitFor("ChatLibrary.initialize", () -> ChatLibrary.getContext() == app && ChatLibrary.getGson() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Pausing, stopping and destroying in lifecycle order lets the screen unregister itself
        // before the connection goes away.
        if (chat != null) chat.pause().stop().destroy();
        if (phone != null) phone.disconnect();
        // Ending the library and clearing the reconnect handler keeps a reconnect from this test
        // from reaching the next one.
        ChatLibrary.destroy();
        ChatLibrary.setHandlerForReconnecting(null);
    }

    // ---- chat registration ----

    @Test
    public void signUpRegistersChatUserAndAppStartLogsIn() throws Exception {
        String mail = "chat" + unique() + "@example.com";
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, com.lorritia.mobildefter.R.id.input_name, "Ali Kaya");
        type(signup, com.lorritia.mobildefter.R.id.input_email, mail);
        type(signup, com.lorritia.mobildefter.R.id.input_phone, "05321234567");
        type(signup, com.lorritia.mobildefter.R.id.input_company, "Kaya Nakliyat");
        type(signup, com.lorritia.mobildefter.R.id.input_password, "123456");
        type(signup, com.lorritia.mobildefter.R.id.input_password2, "123456");
        signup.findViewById(com.lorritia.mobildefter.R.id.btn_signup).performClick();
        // sign up, then (after its 3 s progress) the automatic login registers the chat user
        String[] me = new String[1];
        // Each poll advances the main looper by 100 ms, so the sign-up's delayed progress step
        // eventually elapses. The chat user name is the backend Person_Id plus "_mds", for example
        // 42 → "42_mds". Until the persons row exists, optString gives "" and the name "_mds"
        // matches no chat user.
        waitFor("chat API user", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            me[0] = row("persons", "Person_Mail", mail).optString("Person_Id") + "_mds";
            return hasRow("chatusers", "username", me[0]);
        });
        assertEquals("Ali Kaya", row("chatusers", "username", me[0]).getString("name"));
        // Creating the XMPP account and logging in can take long, hence the 30 s limit.
        waitFor("XMPP account and login", 30_000, () -> loggedInAs(me[0]));
        // The stored JID and password are what the app uses to log in again at its next start.
        assertEquals(me[0] + "@" + DOMAIN, prefs.getString("xmpp_jid", null));
        assertNotNull(prefs.getString("xmpp_password", null));

        // the next start of the app: App.onCreate -> ChatLibrary.initialize logs in with the stored credentials
        ChatLibrary.destroy();
        ChatLibrary.getInstance().setXmppManagerNull();
        app.onCreate();
        waitFor("XMPP login at app start", 30_000, () -> loggedInAs(me[0]));
    }

    // ---- conversation ----

    @Test
    public void chatWithAnotherPhone() throws Exception {
        String me = loginThroughApp("Ayşe Demir");
        String otherId = person("Mehmet Öz", "chat" + unique() + "@example.com");
        String other = otherId + "_mds";
        String otherJid = other + "@" + DOMAIN, myJid = me + "@" + DOMAIN;
        // The other side needs a chat API user so the app can find it when a chat is opened with
        // that firm.
        registerChatUser(other, "Mehmet Öz");
        // Creates the other side's XMPP account and logs it in; the returned list fills with every
        // message stanza it receives.
        List<Message> received = phone(other);

        ChatActivity screen = openChatFromVehicleDetail(otherId, "Mehmet Öz");
        Contact contact = contact(otherJid);
        // Opening the chat stored a Contact whose user_id is the other user's chat API id.
        assertEquals(row("chatusers", "username", other).getString("id"), contact.realmGet$user_id());
        assertEquals("Mehmet Öz", ((TextView) screen.findViewById(R.id.action_bar_title_1)).getText().toString());

        // a text typed and sent
        String text = "Aracınızda yer var mı? " + unique();
        ((EditText) screen.findViewById(R.id.chat_input)).setText(text);
        screen.findViewById(R.id.chat_send_button).performClick();
        // A null uuid matches any payload with this text.
        waitFor("message at the other phone", () -> payload(received, text, null) != null);
        JSONObject sent = payload(received, text, null);
        assertEquals(myJid, sent.getString("jid"));
        assertEquals(otherJid, sent.getString("friend_jid"));
        // The app also reports each sent message to the chat API's messages table.
        waitFor("message.php", () -> hasRow("messages", "message", text));
        JSONObject reported = row("messages", "message", text);
        // The report's id is the chat API user id the app stored in preferences at login.
        assertEquals(prefs.getString("user_id", null), reported.getString("id"));
        assertEquals(contact.realmGet$user_id(), reported.getString("friend_id"));
        ChatMessage stored = contact.realmGet$chatMessages().where().equalTo("uuid", sent.getString("uuid")).findFirst();
        // The local copy, found by the payload's uuid, is marked SENT once the stanza has gone
        // out.
        assertEquals(Constants.Status.SENT.getStatus(), stored.realmGet$status());
        waitFor("sent bubble", () -> shown(screen, text));

        // the other phone answers: XmppManager's listener -> StanzaUtils -> ReceiveMessageToRealm -> the screen
        String uuid = UUID.randomUUID().toString();
        // A payload as the app itself would send it: the sender's JID in "jid", the receiver's in
        // "friend_jid", with type and status 0.
        send(myJid, new JSONObject().put("uuid", uuid).put("message", "Evet, yarın boşum").put("jid", otherJid)
                .put("friend_jid", myJid).put("type", 0).put("status", 0).put("timestamp_sent", System.currentTimeMillis()));
        waitFor("answer on screen", () -> shown(screen, "Evet, yarın boşum"));
        // The app answers with a receipt that has no "message" text, so an empty text matches it
        // through optString, and the uuid picks this message.
        waitFor("delivery receipt at the other phone", () -> payload(received, "", uuid) != null);
        assertEquals(Constants.Status.DELIVERED.getStatus(), payload(received, "", uuid).getInt("status"));
        assertNotNull(contact.realmGet$chatMessages().where().equalTo("uuid", uuid).findFirst());

        // the other phone's receipt for my message
        send(myJid, new JSONObject().put("uuid", sent.getString("uuid")).put("status", 1)
                .put("timestamp_delivered", System.currentTimeMillis()));
        // A payload with only uuid and status 1 acts as a receipt, moving the stored message to
        // DELIVERED.
        waitFor("my message DELIVERED", () -> stored.realmGet$status() == Constants.Status.DELIVERED.getStatus());

        // the other phone goes to the background: its presence carries the time, shown as last seen
        long seen = System.currentTimeMillis();
        Presence away = new Presence(Presence.Type.available);
        // The presence status carries the time in epoch milliseconds, which the screen formats as
        // HH:mm in the device's time zone.
        away.setStatus(String.valueOf(seen));
        phone.sendStanza(away);
        TextView lastSeen = (TextView) screen.findViewById(R.id.action_bar_title_2);
        String expected = "Last seen at " + com.selrelio.chatapp.helper.Utils.getDateCurrentTimeZone(seen, "HH:mm");
        waitFor("last seen", () -> lastSeen.getVisibility() == View.VISIBLE && expected.contentEquals(lastSeen.getText()));
    }

    @Test
    public void chatWithUnknownUserIsRefused() throws Exception {
        loginThroughApp("Veli Can");
        // An id with no chat user behind it; the chat button must refuse it.
        AppActivity2 detail = vehicleDetail("x" + unique(), "Bilinmeyen");
        detail.findViewById(com.lorritia.mobildefter.R.id.fab_chat).performClick();
        waitFor("refusal", () -> ShadowToast.showedToast("Kullanıcı bulunamadı"));
        // After the refusal no activity was started, so no chat screen opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A first message from a sender with no stored contact is stored once, under the contact its query makes. */
    @Test
    public void messageFromUnknownSenderMakesItsContact() throws Exception {
        String me = loginThroughApp("Zeynep Ak");
        String other = person("Hasan Er", "chat" + unique() + "@example.com") + "_mds";
        registerChatUser(other, "Hasan Er");
        phone(other);
        String uuid = UUID.randomUUID().toString();
        send(me + "@" + DOMAIN, new JSONObject().put("uuid", uuid).put("message", "Merhaba").put("jid", other + "@" + DOMAIN)
                .put("friend_jid", me + "@" + DOMAIN).put("type", 0).put("status", 0).put("timestamp_sent", System.currentTimeMillis()));
        // The contact is created in the background from the sender's data, so the test polls Realm
        // for it.
        waitFor("contact made", () -> !Realm.getDefaultInstance().where(Contact.class).equalTo("jid", other + "@" + DOMAIN).findAll().isEmpty());
        Contact c = contact(other + "@" + DOMAIN);
        assertEquals("Hasan Er", c.realmGet$name());
        // The message is stored exactly once, under the new contact, and the uuid count across all
        // messages is also 1.
        assertEquals(1, c.realmGet$chatMessages().size());
        assertEquals(1, Realm.getDefaultInstance().where(ChatMessage.class).equalTo("uuid", uuid).findAll().size());
    }

    // ---- drawer exit, chat side ----

    @Test
    public void exitLogsChatOut() throws Exception {
        String me = loginThroughApp("Hasan Tan");
        // Captured before the exit, so the test can check afterwards that this very connection was
        // closed.
        XMPPConnection connection = ChatLibrary.getXmppManager().returnConnection();
        // A stored contact makes the final emptiness check prove that the exit deleted it.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.createObject(Contact.class).realmSet$jid("a@" + DOMAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is a private field, so it is reached by reflection to select the exit item.
        Field f = MainActivity.class.getDeclaredField("drawer");
        f.setAccessible(true);
        while (shadowOf(app).getNextStartedActivity() != null) ;

        ((Drawer) f.get(main)).setSelection(99, true);
        // The exit sends the user to SplashActivity and clears the app's person.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getPerson().getPerson_Id());
        assertFalse(connection.isConnected());
        assertNull(ChatLibrary.getXmppManager().returnConnection());
        assertNull(prefs.getString("xmpp_jid", null));
        assertNull(prefs.getString("xmpp_password", null));
        assertNull(prefs.getString("user_id", null));
        assertTrue(Realm.getDefaultInstance().where(Contact.class).findAll().isEmpty());
        // The chat API learns of the logout through the user's regid, which becomes "logout".
        waitFor("chat API told of the logout", () -> "logout".equals(row("chatusers", "username", me).optString("regid")));
    }

    // ---- token services ----

    @Test
    public void tokenServicesSendTheTokenOnlyWithAStoredJid() throws Exception {
        String user = "t" + unique();
        registerChatUser(user, "Token Deneme");
        // The shared preferences file the token services read the current token from; writing it
        // sets the token each service will report.
        SharedPreferences iid = app.getSharedPreferences("com.google.firebase.iid.stand_in", Context.MODE_PRIVATE);

        // no jid stored: nothing is sent
        iid.edit().putString("token", "none-" + user).commit();
        Robolectric.setupService(com.lorritia.mobildefter.firebase.MyFirebaseInstanceIDService.class).onTokenRefresh();
        Robolectric.setupService(com.selrelio.chatapp.firebase.MyFirebaseInstanceIDService.class).onTokenRefresh();
        // A fixed half-second wait, because the check is that nothing arrives; the regid must
        // still be the "none" given at registration.
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
        assertEquals("none", row("chatusers", "username", user).getString("regid"));

        // Only once a JID is stored do the services send the token.
        prefs.edit().putString("xmpp_jid", user + "@" + DOMAIN).putString("xmpp_password", "sifre123").commit();
        iid.edit().putString("token", "app-" + user).commit();
        Robolectric.setupService(com.lorritia.mobildefter.firebase.MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor("app service token", () -> ("app-" + user).equals(row("chatusers", "username", user).optString("regid")));
        iid.edit().putString("token", "lib-" + user).commit();
        Robolectric.setupService(com.selrelio.chatapp.firebase.MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor("chat library service token", () -> ("lib-" + user).equals(row("chatusers", "username", user).optString("regid")));
    }

    // ---- helpers ----

    static boolean loggedInAs(String user) {
        XmppManager m = ChatLibrary.getXmppManager();
        // The connection's user is the full JID, which may carry a resource after it, so only the
        // "user@" prefix is compared.
        return m != null && m.returnConnection() != null && m.returnConnection().isAuthenticated()
                && m.returnConnection().getUser().startsWith(user + "@");
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The backend's row of table whose key is value (an empty object when none). */
    static JSONObject row(String table, String key, String value) {
        // Unlike BackgroundTest's row, this scans from the first row and returns an empty object
        // rather than null, so callers can chain optString without a null check.
        try {
            JSONArray rows = TestSupport.table(table);
            for (int i = 0; i < rows.length(); i++)
                if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean hasRow(String table, String key, String value) {
        // An empty object has length 0, so any matched row counts.
        return row(table, key, value).length() > 0;
    }

    /** A firm person on the backend (password 123456); returns its Person_Id. */
    static String person(String name, String mail) throws Exception {
        // Phone and company are filled from fixed values and the name, so each firm differs only
        // by name and mail.
        return TestSupport.addPerson(name, mail, "05321234567", name + " Nakliyat");
    }

    /** Logs a new firm in through LoginActivity, which registers the chat user; returns the chat user name. */
    String loginThroughApp(String name) throws Exception {
        String mail = "chat" + unique() + "@example.com";
        String id = person(name, mail);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, com.lorritia.mobildefter.R.id.input_email, mail);
        type(login, com.lorritia.mobildefter.R.id.input_password, "123456");
        login.findViewById(com.lorritia.mobildefter.R.id.btn_login).performClick();
        // Chat user names are the backend id plus "_mds", the same rule the sign-up test checks.
        String user = id + "_mds";
        waitFor("chat API user", () -> hasRow("chatusers", "username", user));
        waitFor("XMPP account and login", 30_000, () -> loggedInAs(user));
        return user;
    }

    /** Registers a chat API user as the app does (ApiRequests.registerUser). */
    static void registerChatUser(String user, String name) {
        // A one-element array, because the callback lambda cannot assign a local variable.
        boolean[] done = new boolean[1];
        // The token argument "none" is what the token test later expects to remain stored; a
        // failure callback throws on the callback's own thread.
        ApiRequests.registerUser("test", name, user, "sifre123", "none", r -> done[0] = r.success, e -> {
            throw new AssertionError(e);
        });
        waitFor("chat API registration", () -> done[0]);
    }

    /** Another phone: a plain Smack connection; registers the XMPP account in band and logs in. */
    List<Message> phone(String user) throws Exception {
        // Port 5222 with TLS required.
        phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(DOMAIN).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // CopyOnWriteArrayList, because Smack adds to the list from its own thread while the test
        // iterates it.
        List<Message> received = new CopyOnWriteArrayList<>();
        phone.addAsyncStanzaListener(s -> received.add((Message) s), StanzaTypeFilter.MESSAGE);
        phone.connect();
        // The XMPP account is registered in band before logging in with the same password.
        AccountManager.getInstance(phone).createAccount(user, "sifre123");
        // accept_all makes this side accept subscription requests automatically.
        Roster.getInstanceFor(phone).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        phone.login(user, "sifre123");
        return received;
    }

    /** Sends a chat payload from the other phone, as the app's XmppManager.sendMessage does. */
    void send(String to, JSONObject payload) throws Exception {
        // Message type normal, with the payload carried only in the extension and no body.
        Message m = new Message(to, Message.Type.normal);
        // The payload's JSON goes into the "message" child of the "istek" element, which is where
        // payload() reads it back.
        DefaultExtensionElement ext = new DefaultExtensionElement("istek", NS);
        ext.setValue("message", payload.toString());
        m.addExtension(ext);
        phone.sendStanza(m);
    }

    /** The chat payload (JSON of the "istek" extension) the phone received with this text, or, for a
     *  receipt (no text), with this uuid. */
    static JSONObject payload(List<Message> received, String text, String uuid) {
        for (Message m : received) {
            DefaultExtensionElement ext = m.getExtension("istek", NS);
            try {
                // Messages without the extension are skipped.
                JSONObject p = ext == null ? null : new JSONObject(ext.getValue("message"));
                // optString returns "" for a missing key, so a receipt without text matches text
                // "". A null uuid matches any uuid.
                if (p != null && text.equals(p.optString("message")) && (uuid == null || uuid.equals(p.optString("uuid"))))
                    return p;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** The vehicle detail of a firm, as HaritaFragment opens it. */
    AppActivity2 vehicleDetail(String driverId, String driverName) {
        // The extras a vehicle detail screen needs; the driver's firm name and caption are built
        // from the name.
        Intent intent = new Intent(app, AppActivity2.class).putExtra("caption", driverName + " Nakliyat")
                .putExtra("driverId", driverId).putExtra("driverName", driverName).putExtra("driverFirmName", driverName + " Nakliyat")
                .putExtra("app_isSystem", false).putExtra("NoteId", "1").putExtra("phone", "05321234567");
        // Activities started during setup are drained, so the next started activity seen is the
        // one the chat button opens.
        AppActivity2 detail = Robolectric.buildActivity(AppActivity2.class, intent).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return detail;
    }

    ChatActivity openChatFromVehicleDetail(String driverId, String driverName) {
        AppActivity2 detail = vehicleDetail(driverId, driverName);
        detail.findViewById(com.lorritia.mobildefter.R.id.fab_chat).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the Intent that ended the wait.
        waitFor("ChatActivity started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        // The controller is stored in the field so tearDown can end this screen.
        chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
        return chat.get();
    }

    static Contact contact(String jid) {
        List<Contact> found = Realm.getDefaultInstance().where(Contact.class).equalTo("jid", jid).findAll();
        // Exactly one contact per JID is required, so a duplicate contact fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static boolean shown(ChatActivity screen, String text) {
        View list = screen.findViewById(R.id.chat_messages);
        // Laying the list out at a fixed 1080 × 1920 size makes it create its item views, which a
        // view never laid out would lack.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return has((ViewGroup) list, text);
    }

    static boolean has(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // contentEquals compares the text's characters even when the TextView holds a styled
            // CharSequence rather than a String.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
            // Nested groups are searched depth first, so text inside any item layout is found.
            if (v instanceof ViewGroup && has((ViewGroup) v, text)) return true;
        }
        return false;
    }
}
