/*
 * Callback pair reporting whether a message was sent or failed.
 */
package com.selrelio.chatapp.interfaces;

public interface XmppMessageListener {

    void onSent();

    void onFailed();
}
