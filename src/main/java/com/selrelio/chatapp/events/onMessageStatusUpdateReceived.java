/*
 * Event object carrying a parsed DELIVERED or SEEN update for a stored message.
 */
package com.selrelio.chatapp.events;

import com.selrelio.chatapp.realm.ChatMessage;

public class onMessageStatusUpdateReceived {
    public final ChatMessage message;

    public onMessageStatusUpdateReceived(ChatMessage message) {
        this.message = message;
    }
}
