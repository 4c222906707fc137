/*
 * Runs a one-to-one chat screen with a single contact over XMPP, keeping the conversation in Realm
 * and showing it in a ChatView. The contact's jid arrives in the launching Intent; onCreate loads
 * the stored Contact and fills the toolbar, and each onResume reloads history and checks the
 * connection. Every outgoing text, image or location goes through getXmppConnection, which on the
 * UI thread stores a ChatMessage with prepareMessage and hands a copy to the sendMessage task.
 * That task sends it over XMPP and, once sent, shows it and posts a notification request to the
 * API. EventBus events, received only between onStart and onStop, add incoming messages, update
 * statuses, refresh the last-seen text and recheck the connection.
 */
package com.selrelio.chatapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.chatui.ChatView;
import com.selrelio.chatapp.events.onMessageReceived;
import com.selrelio.chatapp.events.onMessageStatusUpdateReceived;
import com.selrelio.chatapp.events.onPresenceReceived;
import com.selrelio.chatapp.events.onXmppFailed;
import com.selrelio.chatapp.events.onXmppLoginSuccess;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.KeyboardUtils;
import com.selrelio.chatapp.helper.PlaceModel;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.MessagePreparedListener;
import com.selrelio.chatapp.interfaces.SuccessListener;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.interfaces.XmppMessageListener;
import com.selrelio.chatapp.mediapicker.PickerBuilder;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.realm.Contact;
import com.selrelio.chatapp.xmpp.XmppManager;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class ChatActivity extends AppCompatActivity {

    private static final String TAG = "ChatActivity";
    /**
     * Jid of the contact, from the EXTRA_CONTACT_JID intent extra; used to look up the Contact, as
     * the XMPP recipient and to match presence events.
     */
    private String contactJid;
    /**
     * Contact's user id from the b_from_user_id extra, sent to ApiRequests.sendMessage as the
     * receiver once an XMPP send succeeds.
     */
    private String contactFriendId;
    /**
     * Own jid from the xmpp_jid preference, empty when unset; stored on each outgoing message and
     * compared with the friend_jid of incoming ones.
     */
    private String myJid;

    /**
     * Contact row set by getFriendDetails; setFriendDetails and onMessageReceived read it, so it
     * must be loaded before either runs.
     */
    Contact friend;
    /**
     * Realm opened on the UI thread in onCreate and closed in onDestroy; every transaction in this
     * class uses it, which is why message preparation is posted back to the UI thread.
     */
    Realm realm;
    ChatLibrary app;

    /**
     * True while the attachment popup is closed; set false as soon as an open animation starts and
     * back to true only when a close animation ends.
     */
    boolean hidden = true;
    /**
     * Set by the attachment buttons so the onResume that follows a picker skips reloading history;
     * onResume clears it every time.
     */
    public boolean shouldNotRefresh = false;
    /**
     * Base64 photo string last shown in the toolbar, kept so the image is reloaded only when the
     * stored photo changes.
     */
    String friendImage = null;
    Toolbar toolbar;
    CardView mRevealView;
    private FrameLayout root;
    private ChatView mChatView;
    private TextView lastSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_chat);

        mChatView = (ChatView) findViewById(R.id.chat_view);
        mChatView.setChatActivity(this);
        // This ChatLibrary instance serves the instance getXmppManager calls, while the shared
        // Glide, context and checkConnection's manager come from static ChatLibrary methods.
        app = new ChatLibrary();

        realm = Realm.getDefaultInstance();

        mChatView.setTypingListener(new ChatView.TypingListener() {
            @Override
            public void userStartedTyping() {
            }

            @Override
            public void userStoppedTyping() {
            }
        });

        // Typed text is sent as (text, no media, TEXT) through getXmppConnection; the method
        // returns true at once, whether or not the connection later succeeds.
        mChatView.setOnSentMessageListener(new ChatView.OnSentMessageListener() {
            @Override
            public boolean sendMessage(String msg) {
                new getXmppConnection().execute(msg, null, Constants.Type.TEXT);
                return true;
            }
        });


        Intent intent = getIntent();
        contactJid = intent.getStringExtra("EXTRA_CONTACT_JID");
        contactFriendId = intent.getStringExtra("b_from_user_id");
        myJid = PreferenceManager.getDefaultSharedPreferences(this).getString("xmpp_jid", "");

        // The toolbar must be found here, before getFriendDetails, because setFriendDetails reads
        // the title and photo views through it.
        setupActionBar();


        // getFriendDetails calls its listener inside a synchronous Realm transaction, so the
        // toolbar is filled before onCreate returns.
        getFriendDetails(new SuccessListener() {
            @Override
            public void onSuccess() {
                setFriendDetails();
            }
        });
        listenKeyboardChanges();
        // Shows or hides the last-seen line from whatever presence the XMPP manager already holds
        // for this contact.
        getUserLastSeen();
    }


    @Override
    public void onBackPressed() {
        // Back leaves the screen only when checkEmoji returns false; a true result keeps the
        // activity open.
        if(!mChatView.checkEmoji())
        super.onBackPressed();
    }

    /**
     * Keeps the newest message in view: each time the soft keyboard becomes visible the chat
     * scrolls to the bottom with animation.
     */
    private void listenKeyboardChanges() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    mChatView.scrollToBottom(true);
                }
            }
        });
    }

    /**
     * Fills the toolbar with the contact's name and photo and finds the last-seen view that
     * showHideLastSeen later writes to; toolbar and friend must already be set.
     */
    private void setFriendDetails() {

        RelativeLayout includeLayout = (RelativeLayout) toolbar.findViewById(R.id.includeView);
        TextView username = (TextView) includeLayout.findViewById(R.id.action_bar_title_1);
        username.setText(friend.realmGet$name());

        lastSeen = (TextView) findViewById(R.id.action_bar_title_2);
        ImageView ivProfile = (ImageView) includeLayout.findViewById(R.id.conversation_contact_photo);
        // Reload the photo only when it has changed
        if (friendImage == null || !friendImage.equalsIgnoreCase(friend.realmGet$profile_photo())) {
            friendImage = friend.realmGet$profile_photo();

            // A stored photo is a Base64 string: it is decoded to bytes and loaded through Glide
            // with a circular crop.
            if (friendImage != null && !friendImage.equalsIgnoreCase("")) {
                byte[] imageByteArray = Base64.decode(friendImage, Base64.DEFAULT);
                ChatLibrary.getGlide().load(imageByteArray).bitmapTransform(new CropCircleTransformation(this)).into(ivProfile);
            } else {
                // Without a photo, an avatar is drawn from the upper-cased first letter of the
                // name on a colour picked from the name, e.g. the name "ada" gives "A"; the name
                // must be non-empty for substring(0, 1).
                Bitmap bitmap = Utils.generateCircleBitmap(ChatLibrary.getContext(),
                        Utils.getMaterialColor(friend.realmGet$name()),
                        42f,
                        friend.realmGet$name().substring(0, 1).toUpperCase(),
                        true);
                if (bitmap != null) {
                    // The generated bitmap is turned into lossless PNG bytes so it goes through
                    // the same Glide byte-array path and circular crop as a stored photo.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    ChatLibrary.getGlide().load(stream.toByteArray()).bitmapTransform(new CropCircleTransformation(this)).into(ivProfile);
                }

            }
        }

    }

    /**
     * Loads the first Contact whose jid equals contactJid into friend, then calls listener inside
     * the same synchronous transaction; at least one matching contact must exist, since first() is
     * taken on the result.
     */
    private void getFriendDetails(final SuccessListener listener) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                friend = realm.where(Contact.class).equalTo("jid", contactJid).findAll().first();
                listener.onSuccess();
            }
        });
    }

    /**
     * Sets the toolbar as action bar with an up arrow, and a tap on the toolbar opens
     * ProfileActivity for this contact. The attachment card starts invisible, its three buttons
     * share attachmentListener, and root is the overlay used to close the popup.
     */
    public void setupActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatActivity.this, ProfileActivity.class).putExtra(Constants.BUNDLE_FROM_JID, contactJid));
                }
            });

            mRevealView = (CardView) findViewById(R.id.reveal_items);
            mRevealView.setVisibility(View.INVISIBLE);


            ImageButton captureImage = (ImageButton) findViewById(R.id.captureImage);
            captureImage.setOnClickListener(attachmentListener);

            ImageButton takeImage = (ImageButton) findViewById(R.id.takeImage);
            takeImage.setOnClickListener(attachmentListener);

            ImageButton pickLocation = (ImageButton) findViewById(R.id.pickLocation);
            pickLocation.setOnClickListener(attachmentListener);


            root = (FrameLayout) findViewById(R.id.root);

        }

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        // History is rebuilt from Realm on each resume except directly after an attachment picker;
        // the flag is then cleared so the next resume reloads again. The connection is rechecked
        // every time, since connection events are not received while stopped.
        super.onResume();
        if (!shouldNotRefresh) {
            getPastMessages();
        }

        shouldNotRefresh = false;
        checkConnection();
    }

    @Override
    protected void onDestroy() {
        // The Realm is closed only if still open, so no second close is attempted.
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    /**
     * Rebuilds the chat view from Realm: clears it, then adds every stored message of the contact
     * in list order and scrolls to the end without animation; nothing is added when no contact
     * matches contactJid.
     */
    private void getPastMessages() {
        mChatView.removeAllMessages();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Contacts with this jid are sorted by Id and only the first one's messages are
                // shown.
                RealmResults<Contact> result = realm.where(Contact.class).equalTo("jid", contactJid).findAllSorted("Id");
                if (result.size() > 0) {

                    for (final ChatMessage m : result.get(0).realmGet$chatMessages()) {

                        // The view gets the object returned by Utils.transformMessageToStatic
                        // rather than the Realm-managed message itself.
                        final ChatMessage message = Utils.transformMessageToStatic(m);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChatView.addMessage(message);
                            }
                        });

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChatView.scrollToBottom(false);
                        }
                    });
                }

            }
        });
    }


    /**
     * Creates and stores an outgoing ChatMessage for contactJid in a synchronous Realm
     * transaction, then passes the result of Utils.transformMessageToStatic to listener. The
     * message Id is the contact's message count plus one, e.g. 4 stored messages give Id 5; a
     * contact created here takes its Id from ChatLibrary.primaryKeyContact and its first message
     * gets Id 1.
     */
    private void prepareMessage(final String messageText, final String media, final Constants.Type messageType, final MessagePreparedListener listener) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Contact> result = realm.where(Contact.class).equalTo("jid", contactJid).findAll();
                final ChatMessage m = realm.createObject(ChatMessage.class);
                String uuid = UUID.randomUUID().toString();
                m.realmSet$uuid(uuid);
                // Every new message starts in the SENT status.
                m.realmSet$status(Constants.Status.SENT.getStatus());
                m.realmSet$type(messageType.getType());
                // user_id falls back to "-99" when the preference is missing.
                m.realmSet$my_id(PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("user_id", "-99"));
                // media is set for image (Base64) and location ("latitude;longitude") messages;
                // text messages pass null.
                if (media != null)
                    m.realmSet$media(media);
                m.realmSet$message(messageText);
                m.realmSet$jid(myJid);
                m.realmSet$friend_jid(contactJid);
                m.realmSet$timestamp_sent(Utils.getTimeStamp());
                if (result.size() > 0) {
                    Contact c = result.get(0);
                    c.realmSet$lastMessageTime(Utils.getTimeStamp());
                    m.realmSet$Id(c.realmGet$chatMessages().size() + 1);
                    // The own profile photo is attached only while the contact's
                    // needToSendProfileImage flag is set; clearing it in the same transaction
                    // means only this message carries it until the flag is set again.
                    if (c.realmGet$needToSendProfileImage()) {

                        String profile_photo = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("profile_photo", null);
                        m.realmSet$profile_photo(profile_photo);
                        c.realmSet$needToSendProfileImage(false);
                    }
                    c.realmGet$chatMessages().add(m);

                } else {

                    // No stored contact yet: one is created with this jid and the own profile
                    // photo is attached to its first message unconditionally.
                    Contact c = realm.createObject(Contact.class);
                    c.realmSet$Id(ChatLibrary.primaryKeyContact.incrementAndGet());
                    c.realmSet$lastMessageTime(Utils.getTimeStamp());
                    c.realmSet$jid(contactJid);
                    m.realmSet$Id(1);
                    String profile_photo = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("profile_photo", null);
                    m.realmSet$profile_photo(profile_photo);
                    c.realmGet$chatMessages().add(m);
                }
                // The listener runs inside the transaction on the calling thread;
                // getXmppConnection uses it to start the sendMessage task with the copied message.
                listener.onMessagePrepared(Utils.transformMessageToStatic(m));

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(onMessageReceived received) {
        // Adds only messages from this contact to me: friend_jid must equal myJid and jid the
        // contact's jid, ignoring case. The contact is then reloaded so a changed name or photo
        // shows in the toolbar.
        if (received.message.realmGet$friend_jid().equalsIgnoreCase(myJid) && received.message.realmGet$jid().equalsIgnoreCase(friend.realmGet$jid())) {
            shouldNotRefresh = false;
            mChatView.addMessage(received.message);
            getFriendDetails(new SuccessListener() {
                @Override
                public void onSuccess() {
                    setFriendDetails();
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPresenceReceived(onPresenceReceived received) {
        // A presence sender may carry a resource after the bare jid, e.g. "user@host/phone", so a
        // sender that contains contactJid also counts as this contact.
        if (received.presence.getFrom().equalsIgnoreCase(contactJid) || received.presence.getFrom().contains(contactJid)) {
            getUserLastSeen();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStatusUpdateReceived(onMessageStatusUpdateReceived received) {
        mChatView.updateMessageStatus(received.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXmppLoginSuccess(onXmppLoginSuccess received) {
        // Login success and XMPP failure both just re-run checkConnection, which switches between
        // the send button and the reconnection icon.
        checkConnection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXmppFailed(onXmppFailed received) {
        checkConnection();
    }

    /**
     * Returns true and shows the send button when the shared XmppManager holds an authenticated
     * connection. Otherwise shows the reconnection icon, returns false, and, unless ChatLibrary
     * already has a reconnecting handler, starts a parameterless getXmppConnection, which only
     * connects and sends nothing.
     */
    private boolean checkConnection() {
        boolean success = false;
        XmppManager manager = ChatLibrary.getXmppManager();
        if (manager != null && manager.returnConnection() != null && manager.returnConnection().isAuthenticated()) {
            mChatView.setSendButton();
            success = true;
        } else {
            if (ChatLibrary.getHandlerForReconnecting() == null)
                new getXmppConnection().execute();
            mChatView.setReconnectionIcon();
        }
        return success;
    }


    /**
     * Background task taking (XmppManager, ChatMessage) that sends the message over XMPP to
     * contactJid. On success it adds the message to the view on the UI thread and asks the API to
     * notify the contact by contactFriendId; on failure it logs and shows an error.
     */
    private class sendMessage extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            try {
                final XmppManager manager = (XmppManager) params[0];
                final ChatMessage message = (ChatMessage) params[1];
                manager.sendMessage(contactJid, message, new XmppMessageListener() {
                    @Override
                    public void onSent() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChatView.sendMessage(message);
                            }
                        });
                        AppLog.Log(TAG, "sendMessage", "onSent");
                        // Sender id for the notification comes from the user_id preference.
                        String user_id = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("user_id", message.realmGet$type() + "");
                        // Notification text: the message itself for TEXT, a fixed label for IMAGE
                        // or LOCATION, and this generic label for any other type.
                        String body = "Bir mesajınız var.";

                        if (message.realmGet$type() == Constants.Type.TEXT.getType()) {
                            body = message.realmGet$message();
                        } else if (message.realmGet$type() == Constants.Type.IMAGE.getType()) {
                            body = "Fotoğraf";
                        } else if (message.realmGet$type() == Constants.Type.LOCATION.getType()) {
                            body = "Konum";
                        }

                        // The API call is made only after XMPP reports the message sent; an API
                        // error shows a message to the user but leaves the shown chat message in
                        // place.
                        ApiRequests.sendMessage(ChatActivity.this, user_id, contactFriendId, body, 1, new Response.Listener<GenericResponse>() {
                            @Override
                            public void onResponse(GenericResponse response) {
                                if (response.success) {

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                String errorMessage = "Mesaj servera gönderilemedi.";
                                Utils.messageToUser(ChatActivity.this, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                        AppLog.Log(TAG, "sendMessage", "onFailed");
                        String errorMessage = "Mesaj servera gönderilemedi.";
                        Utils.messageToUser(ChatActivity.this, errorMessage);

                    }


                });


            } catch (XMPPException e) {
                // A send that throws XMPPException is only logged; the message was already stored
                // by prepareMessage.
                e.printStackTrace();
                AppLog.Log(TAG, "sendMessage", "Client not connected to server ,ChatMessage not sent!");
            }


            return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reveal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clip item opens the attachment popup, the home arrow closes the screen after any
        // shared-element return transition, and other items get the default handling.
        boolean success = true;
        int id = item.getItemId();
        if (id == R.id.action_clip) {
            delegateAttachmentPopup(true);
        } else if (id == android.R.id.home) {
            supportFinishAfterTransition();
        } else {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }


    /**
     * Set on the full-screen root overlay while the popup is open, so a tap outside the card
     * closes it.
     */
    View.OnClickListener touched = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delegateAttachmentPopup(false);
        }
    };
    /**
     * Shared by the camera, gallery and location buttons: closes the popup, marks the next
     * onResume to skip the history reload, and starts a picker only when checkConnection reports
     * an authenticated connection; otherwise the user sees a reconnecting message.
     */
    View.OnClickListener attachmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delegateAttachmentPopup(false);
            //Should not be refreshed while returning from attachment process
            shouldNotRefresh = true;
            if (checkConnection()) {
                int id = v.getId();
                if (id == R.id.captureImage) {
                        new PickerBuilder(ChatActivity.this, PickerBuilder.SELECT_FROM_CAMERA)
                                .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                    @Override
                                    public void onImageReceived(Uri imageUri) {
                                        AppLog.Log(TAG, "captureImage", "onImageReceived");
                                        // A captured image goes to sendImageMessage, which
                                        // converts it to Base64 off the UI thread before sending.
                                        new sendImageMessage().execute(imageUri);
                                    }
                                })
                                .setImageName("tempImage")
                                .setImageFolderName("MobilDefter")
                                .withTimeStamp(false)
                                .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                    @Override
                                    public void onPermissionRefused() {
                                        AppLog.Log(TAG, "captureImage", "onPermissionRefused");
                                    }
                                })
                                .setCropScreenColor(ChatActivity.this.getResources().getColor(R.color.primary_light))
                                .start();

                } else if (id == R.id.takeImage) {
                        new PickerBuilder(ChatActivity.this, PickerBuilder.SELECT_FROM_GALLERY)
                                .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                    @Override
                                    public void onImageReceived(Uri imageUri) {
                                        AppLog.Log("ProfileActivity", "takeImage", "onImageReceived");
                                        new sendImageMessage().execute(imageUri);
                                    }
                                })
                                .setImageName("tempImage")
                                .setImageFolderName("MobilDefter")
                                .setCropScreenColor(ChatActivity.this.getResources().getColor(R.color.primary_light))
                                .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                    @Override
                                    public void onPermissionRefused() {
                                        AppLog.Log(TAG, "takeImage", "onPermissionRefused");
                                    }
                                })
                                .start();

                } else if (id == R.id.pickLocation) {

                        new PickerBuilder(ChatActivity.this, PickerBuilder.SELECT_LOCATION)
                                .setOnLocationReceivedListener(new PickerBuilder.onLocationReceivedListener() {
                                    @Override
                                    public void onLocationReceived(PlaceModel placeModel) {
                                        AppLog.Log(TAG, "pickLocation", placeModel.address);
                                        // The chosen place is sent as a LOCATION message.
                                        sendLocationMessage(placeModel);
                                    }
                                })
                                .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                    @Override
                                    public void onPermissionRefused() {
                                        AppLog.Log(TAG, "pickLocation", "onPermissionRefused");
                                    }
                                })
                                .start();
                }
            } else {
                Utils.messageToUser(ChatActivity.this, R.string.error_trying_to_reconnect);
            }

        }
    };

    /**
     * Opens the popup only when it is hidden and neededOpen is true; every other call closes it,
     * so tapping the clip item while open also closes it. The reveal radius is the larger card
     * side, e.g. a 300 by 200 card gives 300. Below API 21 the support library animator runs for
     * 800 ms and closes with its reverse; newer devices use the platform circular reveal.
     */
    private void delegateAttachmentPopup(boolean neededOpen) {
        int cx = (mRevealView.getLeft() + mRevealView.getRight());
        int cy = mRevealView.getTop();
        int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

        if (Build.VERSION.SDK_INT < 21) {
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(800);
            SupportAnimator animator_reverse = animator.reverse();

            if (hidden && neededOpen) {
                mRevealView.setVisibility(View.VISIBLE);
                animator.start();
                hidden = false;
                root.setVisibility(View.VISIBLE);
                root.setOnClickListener(touched);
                root.setOnClickListener(null);
            } else {
                // The overlay disappears at once, while the card stays visible until the reverse
                // animation ends and sets hidden back to true.
                root.setVisibility(View.GONE);
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mRevealView.setVisibility(View.INVISIBLE);
                        hidden = true;

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                animator_reverse.start();
            }
        } else {
            if (hidden && neededOpen) {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;
                root.setVisibility(View.VISIBLE);
                root.setOnClickListener(touched);
            } else {
                // Closing also clears the overlay click listener, so taps after closing no longer
                // reach touched.
                root.setVisibility(View.GONE);
                root.setOnClickListener(null);
                Animator anim =
                        android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mRevealView.setVisibility(View.INVISIBLE);
                        hidden = true;
                    }
                });

                anim.start();
            }

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; onResume makes up for anything
        // missed by reloading and rechecking the connection.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Converts the picked image Uri to a Base64 string in the background, then starts
     * getXmppConnection from the UI thread, where AsyncTask.execute must be called; if the file
     * cannot be opened, the image is not sent and only a stack trace is printed.
     */
    private class sendImageMessage extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... params) {
            try {
                final String image = Utils.imageToBase64(params[0], ChatLibrary.getContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new getXmppConnection().execute("", image, Constants.Type.IMAGE);
                    }
                });


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Location messages carry the address as text and "latitude;longitude" as media, e.g. 41.0 and
     * 29.0 give "41.0;29.0".
     */
    private void sendLocationMessage(PlaceModel placeModel) {
        new getXmppConnection().execute(placeModel.address, placeModel.latitude + ";" + placeModel.longitude, Constants.Type.LOCATION);

    }

    /**
     * Asks the app for an XmppManager and, once connected, continues on the UI thread because
     * prepareMessage uses the UI thread's Realm. Parameters are (text, media, type); called with
     * none, as checkConnection does, it only connects. Authentication is checked again before the
     * message is stored and handed to sendMessage.
     */
    private class getXmppConnection extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(final Object... params) {


            app.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(final XmppManager manager) {

                    runOnUiThread(new Runnable() {



                        @Override
                        public void run() {
                            if (params != null && params.length > 0) {
                                final String message = (String) params[0];
                                final String media = (String) params[1];
                                final Constants.Type messageType = (Constants.Type) params[2];
                                if (manager.returnConnection() != null && manager.returnConnection().isAuthenticated()) {

                                    Log.d(TAG, "The client is connected to the server,Sendint ChatMessage");
                                    prepareMessage(message, media, messageType, new MessagePreparedListener() {
                                        @Override
                                        public void onMessagePrepared(ChatMessage message) {
                                            new sendMessage().execute(manager, message);
                                        }
                                    });

                                } else {
                                    AppLog.Log(TAG, "else", "Client not connected to server ,ChatMessage not sent!");
                                }
                            }
                        }
                    });

                }

                @Override
                public void onConnectionFailed() {
                    // A failed connection is only logged here; prepareMessage never runs, so the
                    // message is not stored.
                    AppLog.LogE(TAG, "mSendButton.setOnClickListener", "xmpp not connected");

                }
            });

            return null;
        }
    }

    /**
     * Updates the last-seen line on the UI thread: a null timestamp shows the contact as online,
     * otherwise the string is parsed as a long and shown as hours and minutes.
     */
    private void showHideLastSeen(final boolean show, final String timestamp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    lastSeen.setVisibility(View.VISIBLE);
                    if (timestamp != null) {
                        lastSeen.setText("Last seen at " + Utils.getDateCurrentTimeZone(Long.valueOf(timestamp), "HH:mm"));
                    } else {
                        lastSeen.setText("Online");
                    }
                } else {
                    lastSeen.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Reads the current presence of contactJid from the XmppManager: no manager or no presence
     * hides the line, a presence without status shows online, and a status string is passed on as
     * the last-seen timestamp.
     */
    private void getUserLastSeen() {

        XmppManager manager = app.getXmppManager();
        if (manager != null) {
            Presence presence = manager.getStatus(contactJid);
            if (presence != null) {
                if (presence.getStatus() == null) {
                    showHideLastSeen(true, null);
                } else {
                    showHideLastSeen(true, presence.getStatus());
                }

            } else {
                showHideLastSeen(false, null);
            }

        } else {
            showHideLastSeen(false, null);
        }
    }
}
