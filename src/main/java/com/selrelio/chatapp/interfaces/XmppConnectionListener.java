package com.selrelio.chatapp.interfaces;

import com.selrelio.chatapp.xmpp.XmppManager;

/**
 * Connection outcome; success passes along the connected XmppManager instance.
 */
public interface XmppConnectionListener {

    /**
     * Listener that uses as connection state listener
     */
    void onConnected(XmppManager xmppManager);

    void onConnectionFailed();
}
