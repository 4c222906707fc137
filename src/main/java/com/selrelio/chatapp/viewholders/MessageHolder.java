/*
 * Holds the views of one chat message row for a RecyclerView adapter. The bubble card is found in
 * the constructor. Every other child view is looked up on the first getter call and cached in its
 * field. setBackground picks the bubble colour from the message type, using the send and receive
 * colours the adapter passes in. Because holders are reused for many messages, each lookup runs at
 * most once per row view while the view is found.
 */
package com.selrelio.chatapp.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.vanniktech.emoji.EmojiTextView;

public class MessageHolder extends RecyclerView.ViewHolder {
    View row;
    CardView bubble;
    TextView timestampTextView;
    LinearLayout adressPart;
    EmojiTextView messageTextView;
    ImageView messageStatusCheck,messageImageView;
    Context context;
    int bubbleBackgroundSend;
    int bubbleBackgroundRcv;

    /**
     * The bubble is looked up eagerly because setBackground writes to the field directly rather
     * than through getChatBubble. Both colour arguments are passed straight to
     * setCardBackgroundColor, so they must be resolved colour ints, not resource ids.
     */
    public MessageHolder(View itemView, Context context, int bubbleBackgroundSend, int bubbleBackgroundRcv) {
        super(itemView);
        row = itemView;
        bubble = (CardView) itemView.findViewById(R.id.bubble);
        this.context = context;
        this.bubbleBackgroundRcv = bubbleBackgroundRcv;
        this.bubbleBackgroundSend = bubbleBackgroundSend;
    }

    /**
     * Lazy lookup: the first call runs findViewById and caches the result. If the layout has no
     * such id, the field stays null and the lookup is repeated on every call.
     */
    public TextView getMessageTextView() {
        if (messageTextView == null) {
            messageTextView = (EmojiTextView) row.findViewById(R.id.message_text_view);
        }
        return messageTextView;
    }

    public LinearLayout getAdressPart() {
        if (adressPart == null) {
            adressPart = (LinearLayout) row.findViewById(R.id.adressPart);
        }
        return adressPart;
    }
    public TextView getTimestampTextView() {
        if (timestampTextView == null) {
            timestampTextView = (TextView) row.findViewById(R.id.timestamp_text_view);
        }
        return timestampTextView;
    }

    /**
     * Repeats the constructor's lookup only when that one found no bubble.
     */
    public CardView getChatBubble() {
        if (bubble == null) {
            bubble = (CardView) row.findViewById(R.id.bubble);
        }
        return bubble;
    }

    public ImageView getMessageStatusCheck() {
        if (messageStatusCheck == null) {
            messageStatusCheck = (ImageView) row.findViewById(R.id.message_status_check);
        }
        return messageStatusCheck;
    }
    public ImageView getMessageImageView() {
        if (messageImageView == null) {
            messageImageView = (ImageView) row.findViewById(R.id.messageImageView);
        }
        return messageImageView;
    }
    /**
     * Starts from the light card background colour, so any type outside the six listed constants
     * keeps that default. For example, STATUS_SENT_IMAGE gives bubbleBackgroundSend and
     * STATUS_RECEIVED_LOCATION gives bubbleBackgroundRcv.
     */
    public void setBackground(int type) {
        int backgroundColor = ContextCompat.getColor(context, R.color.cardview_light_background);
        switch (type) {
            case Constants.STATUS_SENT_TEXT:
            case Constants.STATUS_SENT_LOCATION:
            case Constants.STATUS_SENT_IMAGE:
                backgroundColor = bubbleBackgroundSend;
                break;
            case Constants.STATUS_RECEIVED_TEXT:
            case Constants.STATUS_RECEIVED_LOCATION:
            case Constants.STATUS_RECEIVED_IMAGE:
                backgroundColor = bubbleBackgroundRcv;
                break;
        }
        bubble.setCardBackgroundColor(backgroundColor);
    }


}
