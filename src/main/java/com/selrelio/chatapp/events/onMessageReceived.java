/*
 * Event object carrying one newly received ChatMessage, posted by ReceiveMessageToRealm.
 */
package com.selrelio.chatapp.events;

import com.selrelio.chatapp.realm.ChatMessage;

public class onMessageReceived{
    public final ChatMessage message;

    public onMessageReceived(ChatMessage message) {
        this.message = message;
    }
}
