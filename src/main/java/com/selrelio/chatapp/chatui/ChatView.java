/*
 * A vertical LinearLayout that inflates the chat layout, keeps its own list of messages for a
 * RecyclerView adapter, and runs the input bar. Messages come in through addMessage, sendMessage
 * and updateMessageStatus, which find shown entries by uuid, change the list and notify the
 * adapter of exactly that position; the adapter picks a sent or received bubble and a text, image
 * or location body per item. Outgoing text goes to OnSentMessageListener only while the connected
 * flag, switched by setSendButton and setReconnectionIcon, is true. The listeners and ChatActivity
 * are set after construction and may be null until then.
 */
package com.selrelio.chatapp.chatui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.PlaceModel;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.ui.ChatActivity;
import com.selrelio.chatapp.ui.ImageViewerActivity;
import com.selrelio.chatapp.ui.LocationDetailActivity;
import com.selrelio.chatapp.viewholders.MessageHolder;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation of ChatActivity: the message list (sent bubbles on the right, received on the
 * left; text, image and location messages, with a status tick on sent ones) and the input bar
 * with its emoji keyboard and send button. Messages are the unmanaged copies the activity hands
 * over.
 */
public class ChatView extends LinearLayout {

    /**
     * Static so the emoji provider is installed once per process, however many ChatViews are
     * created.
     */
    private static boolean emojiInstalled = false;

    public interface TypingListener {
        void userStartedTyping();

        void userStoppedTyping();
    }

    public interface OnSentMessageListener {
        /**
         * Returns true when the text was taken, which clears the input.
         */
        boolean sendMessage(String msg);
    }

    /**
     * The adapter's only data source; every change to it is followed by a matching notify call on
     * adapter.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;
    private EmojiEditText input;
    private ImageView emojiButton;
    private ImageButton sendButton;
    private EmojiPopup emojiPopup;
    private ChatActivity chatActivity;
    private TypingListener typingListener;
    private OnSentMessageListener onSentMessageListener;
    /**
     * Starts true, so sending works until setReconnectionIcon is called.
     */
    private boolean connected = true;
    /**
     * Whether the input was non-empty at the last text change; used to report only transitions.
     */
    private boolean typing = false;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!emojiInstalled) {
            EmojiManager.install(new EmojiOneProvider());
            emojiInstalled = true;
        }
        setOrientation(VERTICAL);
        // Attaching to this view (true) makes the layout's views children of ChatView, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_view, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.chat_messages);
        layoutManager = new LinearLayoutManager(getContext());
        // Items fill from the bottom, so a short conversation sits just above the input bar.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        input = (EmojiEditText) findViewById(R.id.chat_input);
        emojiButton = (ImageView) findViewById(R.id.chat_emoji_button);
        sendButton = (ImageButton) findViewById(R.id.chat_send_button);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty/non-empty changes are reported: typing "a" calls userStartedTyping,
                // "ab" calls nothing, and clearing the field, including the clear after a send,
                // calls userStoppedTyping.
                boolean nowTyping = s.length() > 0;
                if (nowTyping != typing) {
                    typing = nowTyping;
                    if (typingListener != null) {
                        if (typing) {
                            typingListener.userStartedTyping();
                        } else {
                            typingListener.userStoppedTyping();
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While reconnecting the text stays in the field and only a toast is shown.
                if (!connected) {
                    Utils.messageToUser(getContext(), R.string.error_trying_to_reconnect);
                    return;
                }
                // Trimmed, so a field holding only spaces sends nothing; the field is cleared only
                // when the listener reports it took the text, so a refused message stays for
                // another try.
                String text = input.getText().toString().trim();
                if (text.length() > 0 && onSentMessageListener != null && onSentMessageListener.sendMessage(text)) {
                    input.setText("");
                }
            }
        });

        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily on the first tap, with the input as the field that receives emoji;
                // the shown and dismiss callbacks swap the button icon between keyboard and emoji.
                if (emojiPopup == null) {
                    emojiPopup = EmojiPopup.Builder.fromRootView(ChatView.this)
                            .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                                @Override
                                public void onEmojiPopupShown() {
                                    emojiButton.setImageResource(R.drawable.chat_ic_keyboard);
                                }
                            })
                            .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                                @Override
                                public void onEmojiPopupDismiss() {
                                    emojiButton.setImageResource(R.drawable.chat_ic_emoji);
                                }
                            })
                            .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                                @Override
                                public void onKeyboardClose() {
                                    // Closing the soft keyboard also closes the emoji popup, so
                                    // the popup does not stay open after the keyboard goes away.
                                    emojiPopup.dismiss();
                                }
                            })
                            .build(input);
                }
                emojiPopup.toggle();
            }
        });
    }

    public void setChatActivity(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public void setOnSentMessageListener(OnSentMessageListener onSentMessageListener) {
        this.onSentMessageListener = onSentMessageListener;
    }

    /**
     * Adds a message at the end, or replaces the shown one with the same uuid. The list follows
     * the new message when it was showing the end.
     */
    public void addMessage(ChatMessage message) {
        // Look up first: a message whose uuid is already shown is replaced in place, so the same
        // message arriving twice does not make two bubbles; messages with a null uuid are always
        // appended.
        int index = indexOf(message.realmGet$uuid());
        if (index >= 0) {
            messages.set(index, message);
            adapter.notifyItemChanged(index);
            return;
        }
        // Measured before adding: with 10 messages, last visible position 9 means the end is shown
        // and the list follows; position 5 means the user has scrolled up and stays put. With no
        // messages both sides are -1, so the first message scrolls.
        boolean atEnd = layoutManager.findLastVisibleItemPosition() >= messages.size() - 1;
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        if (atEnd) {
            scrollToBottom(true);
        }
    }

    /**
     * Shows a message of mine once it has gone out.
     */
    public void sendMessage(ChatMessage message) {
        addMessage(message);
        // Scrolls always, even when the user had scrolled up, unlike addMessage.
        scrollToBottom(true);
    }

    public void removeAllMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom(boolean smooth) {
        // Without this guard the target position would be -1.
        if (messages.isEmpty()) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(messages.size() - 1);
        } else {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Applies a delivery or seen receipt to the shown message with the receipt's uuid.
     */
    public void updateMessageStatus(ChatMessage receipt) {
        // Receipts for messages not shown here are ignored.
        int index = indexOf(receipt.realmGet$uuid());
        if (index < 0) {
            return;
        }
        ChatMessage shown = messages.get(index);
        // Changes the shown copy in place; only DELIVERED and SEEN carry a timestamp to copy, any
        // other status updates just the tick.
        shown.realmSet$status(receipt.realmGet$status());
        if (receipt.realmGet$status() == Constants.Status.DELIVERED.getStatus()) {
            shown.realmSet$timestamp_delivered(receipt.realmGet$timestamp_delivered());
        } else if (receipt.realmGet$status() == Constants.Status.SEEN.getStatus()) {
            shown.realmSet$timestamp_seen(receipt.realmGet$timestamp_seen());
        }
        adapter.notifyItemChanged(index);
    }

    /**
     * Connected: the button sends.
     */
    public void setSendButton() {
        connected = true;
        sendButton.setImageResource(R.drawable.chat_ic_send);
    }

    /**
     * Not connected: the button shows that a reconnect is going on and sends nothing.
     */
    public void setReconnectionIcon() {
        connected = false;
        sendButton.setImageResource(R.drawable.chat_ic_reconnect);
    }

    /**
     * Closes the emoji keyboard if it is open; returns whether it was.
     */
    public boolean checkEmoji() {
        // Returns true only when something was closed, so a caller can treat the event as
        // consumed.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Linear scan returning the first match; a null uuid never matches.
     */
    private int indexOf(String uuid) {
        if (uuid == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (uuid.equals(messages.get(i).realmGet$uuid())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isMine(ChatMessage message) {
        // Read on every call, once per bound item; the comparison ignores case, and a message with
        // a null jid counts as received.
        String myJid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("xmpp_jid", "");
        return message.realmGet$jid() != null && message.realmGet$jid().equalsIgnoreCase(myJid);
    }

    private void openLocation(ChatMessage message) {
        String media = message.realmGet$media();
        if (media == null) {
            return;
        }
        // media is expected as "lat;lng", e.g. "41.0;29.0" gives latitude 41.0 and longitude 29.0;
        // a missing part or a non-number shows a toast instead of opening the screen.
        String[] latLng = media.split(";");
        try {
            PlaceModel place = new PlaceModel();
            place.latitude = Double.parseDouble(latLng[0]);
            place.longitude = Double.parseDouble(latLng[1]);
            // The message text, if any, is carried as the address.
            place.address = message.realmGet$message() == null ? "" : message.realmGet$message();
            Intent intent = new Intent(getContext(), LocationDetailActivity.class);
            intent.putExtra("location", place);
            getContext().startActivity(intent);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Utils.messageToUser(getContext(), R.string.chat_location_unreadable);
        }
    }

    /**
     * View types encode both body kind and side, so RecyclerView only reuses a holder for items of
     * the same bubble layout.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        /**
         * The Constants.STATUS_* value of the bubble: the type picks text, location or image, the
         * sender picks sent (even) or received (odd).
         */
        @Override
        public int getItemViewType(int position) {
            ChatMessage m = messages.get(position);
            int kind;
            if (m.realmGet$type() == Constants.Type.IMAGE.getType()) {
                kind = Constants.STATUS_SENT_IMAGE;
            } else if (m.realmGet$type() == Constants.Type.LOCATION.getType()) {
                kind = Constants.STATUS_SENT_LOCATION;
            } else {
                kind = Constants.STATUS_SENT_TEXT;
            }
            // Received adds one to the sent value, turning an even type odd.
            return isMine(m) ? kind : kind + 1;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the parity of the type chooses the layout, so a new bubble kind needs an even
            // sent value followed by its received value.
            int layout = viewType % 2 == 0 ? R.layout.item_chat_message_sent : R.layout.item_chat_message_received;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new MessageHolder(view, getContext(),
                    ContextCompat.getColor(getContext(), R.color.chat_bubble_sent),
                    ContextCompat.getColor(getContext(), R.color.chat_bubble_received));
        }

        @Override
        public void onBindViewHolder(final MessageHolder holder, int position) {
            final ChatMessage m = messages.get(position);
            int viewType = getItemViewType(position);
            holder.setBackground(viewType);
            holder.getTimestampTextView().setText(m.getFormattedTime());

            TextView text = holder.getMessageTextView();
            final ImageView image = holder.getMessageImageView();
            LinearLayout addressPart = holder.getAdressPart();
            String body = m.realmGet$message() == null ? "" : m.realmGet$message();
            // Holders are recycled, so the previous item's click listener and clickability are
            // cleared before the branches below set their own; setting a listener makes the bubble
            // clickable again.
            holder.getChatBubble().setOnClickListener(null);
            holder.getChatBubble().setClickable(false);

            if (viewType == Constants.STATUS_SENT_IMAGE || viewType == Constants.STATUS_RECEIVED_IMAGE) {
                addressPart.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                text.setVisibility(body.length() > 0 ? VISIBLE : GONE);
                text.setText(body);
                if (m.realmGet$media() != null) {
                    // The image travels as Base64 in media and is decoded here on every bind
                    // before Glide loads the bytes.
                    Glide.with(getContext()).load(Base64.decode(m.realmGet$media(), Base64.DEFAULT)).into(image);
                }
                holder.getChatBubble().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at tap time because chatActivity may not have been set yet when
                        // the item was bound.
                        if (chatActivity != null && m.realmGet$media() != null) {
                            ImageViewerActivity.start(chatActivity, m.realmGet$media(), image);
                        }
                    }
                });
            } else if (viewType == Constants.STATUS_SENT_LOCATION || viewType == Constants.STATUS_RECEIVED_LOCATION) {
                addressPart.setVisibility(VISIBLE);
                image.setVisibility(VISIBLE);
                // Location bubbles show a fixed placeholder rather than a map of the place; the
                // tap opens the detail screen.
                image.setImageResource(R.drawable.chat_map_placeholder);
                text.setVisibility(body.length() > 0 ? VISIBLE : GONE);
                text.setText(body);
                holder.getChatBubble().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLocation(m);
                    }
                });
            } else {
                addressPart.setVisibility(GONE);
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
                text.setText(body);
            }

            ImageView check = holder.getMessageStatusCheck();
            // Skipped when the holder has no status view.
            if (check != null) {
                bindStatus(check, m.realmGet$status());
            }
        }

        private void bindStatus(ImageView check, int status) {
            // Cleared first because a recycled view may still carry the seen tint.
            check.clearColorFilter();
            if (status == Constants.Status.SEEN.getStatus()) {
                // Seen and delivered share the double tick and differ only by the seen colour; any
                // status not listed shows the clock.
                check.setImageResource(R.drawable.chat_ic_double_tick);
                check.setColorFilter(ContextCompat.getColor(getContext(), R.color.chat_tick_seen), PorterDuff.Mode.SRC_IN);
            } else if (status == Constants.Status.DELIVERED.getStatus()) {
                check.setImageResource(R.drawable.chat_ic_double_tick);
            } else if (status == Constants.Status.SENT.getStatus()) {
                check.setImageResource(R.drawable.chat_ic_tick);
            } else {
                check.setImageResource(R.drawable.chat_ic_clock);
            }
        }
    }
}
