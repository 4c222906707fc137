/*
 * Callback that receives a ChatMessage once it has been prepared.
 */
package com.selrelio.chatapp.interfaces;

import com.selrelio.chatapp.realm.ChatMessage;

public interface MessagePreparedListener {
    void onMessagePrepared(ChatMessage message);
}
