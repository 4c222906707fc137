/*
 * Stores an incoming chat payload in Realm and reacts to it, in the background. doInBackground
 * expects the contact jid, the message JSON and an XmppManager, in that order. It parses the JSON
 * into a ChatMessage and runs one Realm transaction on the default instance. A message whose
 * status is neither DELIVERED nor SEEN is added to the matching Contact, or, for an unknown jid,
 * stored with a contact created after a user lookup; it is then announced with onMessageReceived
 * and answered by a delivery receipt. A DELIVERED or SEEN payload instead updates the stored
 * message with the same uuid and posts onMessageStatusUpdateReceived.
 */
package com.selrelio.chatapp.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.events.onMessageReceived;
import com.selrelio.chatapp.events.onMessageStatusUpdateReceived;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.XmppMessageListener;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.realm.Contact;
import com.selrelio.chatapp.xmpp.XmppManager;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPException;

public class ReceiveMessageToRealm extends AsyncTask {

    private static String TAG = "ReceiveMessageToRealm";

    @Override
    protected Object doInBackground(Object[] objects) {

        Realm realm = Realm.getDefaultInstance();
        // The params array is positional: index 0 is the sender jid, 1 the raw JSON and 2 the
        // manager used for the receipt.
        final String jid = (String) objects[0];
        final String message = (String) objects[1];
        final XmppManager xmppManager = (XmppManager) objects[2];

        if(xmppManager == null){
            Log.e("asda","sıçtık");
        }

        // A null parse result skips all the work below, and the Realm opened above is still closed
        // at the end.
        final ChatMessage receivedMessage = ChatLibrary.getGson().fromJson(message, ChatMessage.class);
        if (receivedMessage != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Contacts are matched by exact jid, and both branches use only the first
                    // match.
                    RealmResults<Contact> result = realm.where(Contact.class).equalTo("jid", jid).findAll();
                    // Every status other than DELIVERED and SEEN, including unknown values, counts
                    // as a new incoming message.
                    if (receivedMessage.realmGet$status() != Constants.Status.DELIVERED.getStatus() && receivedMessage.realmGet$status() != Constants.Status.SEEN.getStatus()) {
                        // copyToRealm returns the managed copy, so later setters act on
                        // insertedMessage rather than the parsed object. For an unknown jid the
                        // message is stored only with its new contact below.
                        ChatMessage insertedMessage = result.size() > 0 ? realm.copyToRealm(receivedMessage) : receivedMessage;
                        if (result.size() > 0) {
                            Contact c = result.get(0);
                            c.realmSet$lastMessageTime(Utils.getTimeStamp());
                            // Only a non-empty photo carried in the message replaces the contact's
                            // photo, so a message without one keeps the old photo.
                            if (insertedMessage.realmGet$profile_photo() != null && !insertedMessage.realmGet$profile_photo().equalsIgnoreCase("")) {
                                c.realmSet$profile_photo(insertedMessage.realmGet$profile_photo());
                            }
                            // Ids are per contact and follow the list length: with 3 stored
                            // messages the new one gets Id 4. This must run before add, or the
                            // count would already include the message.
                            insertedMessage.realmSet$Id(c.realmGet$chatMessages().size() + 1);
                            c.realmGet$chatMessages().add(insertedMessage);

                        } else {
                            // The contact is created only after the API returns the user's name
                            // and id. The callback runs outside this transaction, so it opens and
                            // closes its own default Realm. If the request fails, neither a
                            // contact nor a message is stored.
                            ApiRequests.queryUser(this, Utils.getUsername(jid), new Response.Listener<GenericResponse>() {
                                @Override
                                public void onResponse(final GenericResponse response) {
                                    Realm responseRealm = Realm.getDefaultInstance();
                                    responseRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {

                                            Contact c = realm.createObject(Contact.class);
                                            // The contact id is taken from ChatLibrary's shared
                                            // counter through incrementAndGet, so each created
                                            // contact gets the next value.
                                            c.realmSet$Id(ChatLibrary.primaryKeyContact.incrementAndGet());
                                            ChatMessage insertedMessage = realm.copyToRealm(receivedMessage);
                                            c.realmSet$lastMessageTime(Utils.getTimeStamp());
                                            c.realmSet$profile_photo(insertedMessage.realmGet$profile_photo());
                                            c.realmSet$jid(jid);
                                            c.realmSet$name(response.name);
                                            c.realmSet$user_id(response.id);
                                            
                                            // A newly created contact has no messages, so its
                                            // first one gets Id 1, which matches the size + 1 rule
                                            // used for known contacts.
                                            insertedMessage.realmSet$Id(1);
                                            c.realmGet$chatMessages().add(insertedMessage);
                                        }
                                    });
                                    responseRealm.close();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                        }
                        // For an unknown jid, insertedMessage is still the unmanaged parsed object
                        // at this point, because the user lookup has not finished. The event and
                        // the receipt both use the transformed copy.
                        ChatMessage msg = Utils.transformMessageToStatic(insertedMessage);
                        EventBus.getDefault().post(new onMessageReceived(msg));
                        try {
                            // The receipt is sent while the transaction is still open. An
                            // XMPPException is caught and logged, so it does not stop the
                            // transaction from storing the message.
                            sendIReceivedYourMessage(msg,realm,xmppManager);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            AppLog.LogE(TAG,"sendIReceivedYourMessage, XMPPException : ",(e.getMessage() == null) ? "catch" : e.getMessage());
                        }

                    } else {
                        if (result.size() > 0) {

                            // Status updates search only the first matching contact's messages by
                            // uuid. An unknown contact or uuid leaves Realm unchanged and posts
                            // nothing.
                            ChatMessage msg = result.get(0).realmGet$chatMessages().where().equalTo("uuid", receivedMessage.realmGet$uuid()).findFirst();
                            if (msg != null) {
                                msg.realmSet$status(receivedMessage.realmGet$status());
                                // Only the timestamp that matches the new status is copied, so a
                                // SEEN update keeps the earlier delivered time.
                                if (receivedMessage.realmGet$status() == Constants.Status.DELIVERED.getStatus()) {
                                    msg.realmSet$timestamp_delivered(receivedMessage.realmGet$timestamp_delivered());
                                } else if (receivedMessage.realmGet$status() == Constants.Status.SEEN.getStatus()) {
                                    msg.realmSet$timestamp_seen(receivedMessage.realmGet$timestamp_seen());
                                }
                                EventBus.getDefault().post(new onMessageStatusUpdateReceived(receivedMessage));
                            }
                        }
                    }
                }
            });
        }
        realm.close();
        return null;
    }



    /**
     * Answers a received message with a receipt that reuses its uuid, has status DELIVERED, uses
     * the current time as the delivery time and has its media cleared. After a successful send,
     * the stored message with that uuid under the sender's contact gets the same status and
     * timestamp, so the local record matches what the sender was told. A failed send is only
     * logged.
     */
    private void sendIReceivedYourMessage(final ChatMessage msg, final Realm realm, XmppManager xmppManager) throws XMPPException {

        final ChatMessage receipt = new ChatMessage();
        receipt.realmSet$status(Constants.Status.DELIVERED.getStatus());
        receipt.realmSet$timestamp_delivered(Utils.getTimeStamp());
        receipt.realmSet$media(null);
        receipt.realmSet$uuid(msg.realmGet$uuid());

        xmppManager.sendMessage(msg.realmGet$jid(), receipt, new XmppMessageListener() {

            @Override
            public void onSent() {
                AppLog.LogE(TAG,"sendIReceivedYourMessage","sendMessage");
                RealmResults<Contact> result = realm.where(Contact.class).equalTo("jid", msg.realmGet$jid()).findAll();
                if (result.size() > 0) {
                    ChatMessage message = result.get(0).realmGet$chatMessages().where().equalTo("uuid", msg.realmGet$uuid()).findFirst();
                    if (message != null) {
                        message.realmSet$status(receipt.realmGet$status());
                        message.realmSet$timestamp_delivered(receipt.realmGet$timestamp_delivered());
                    }
                }
                if(realm != null && realm.isClosed()){
                    realm.close();
                }
            }

            @Override
            public void onFailed() {
                AppLog.LogE(TAG,"sendIReceivedYourMessage","onFailed");
            }
        });


    }
}
