/*
 * Filters incoming stanzas and, for those from any sender other than the configured XMPP server,
 * extracts the message text. It hands that text, the bare sender JID and the XmppManager to
 * ReceiveMessageToRealm, which saves them asynchronously. Stanzas that carry an error are only
 * logged.
 */
package com.selrelio.chatapp.helper;

import android.util.Log;

import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.asynctasks.ReceiveMessageToRealm;
import com.selrelio.chatapp.xmpp.XmppManager;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class StanzaUtils {

    private static String TAG = "StanzaUtils";


    /**
     * handles the message stanzas if the sender isn't the xmpp server
     * @param stanza received message stanza
     */
    public static void handleStanza(Stanza stanza, XmppManager xmppManager){
        String senderJid = stanza.getFrom();
        String jidToSaveRealm;
        String inmessage;
        // Null senders and the server JID itself, compared case-insensitively, are dropped without
        // any log.
        if(senderJid != null && !senderJid.equalsIgnoreCase(ChatLibrary.xmpp_server)) {
            // Check error response
            XMPPError error = stanza.getError();
            if (error == null) {

                // Assumes the first extension is a DefaultExtensionElement with a message child; a
                // stanza with no extensions, or with another type first, throws here.
                DefaultExtensionElement body = (DefaultExtensionElement) stanza.getExtensions().get(0);
                inmessage = body.getValue("message");
                jidToSaveRealm = senderJid;

                // strip the resource part from the jid
                if (senderJid.contains("/")) {
                    // For example, user@host/phone splits into user@host, which becomes the saved
                    // JID.
                    String[] spl = senderJid.split("/");
                    senderJid = spl[0];
                    jidToSaveRealm = spl[0];
                    Log.d(TAG, "The real jid is :" + senderJid);
                }

                // add message to realm
                new ReceiveMessageToRealm().execute(jidToSaveRealm, inmessage, xmppManager);
            } else
                AppLog.LogE("xmpp error", "error type : ", error.getType().toString());

        }
    }

}
