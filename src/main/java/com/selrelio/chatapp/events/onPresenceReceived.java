/*
 * Event object wrapping a single Smack Presence packet in a final field.
 */
package com.selrelio.chatapp.events;

import org.jivesoftware.smack.packet.Presence;

public class onPresenceReceived {
    public final Presence presence;

    public onPresenceReceived(Presence presence) {
        this.presence = presence;
    }
}
