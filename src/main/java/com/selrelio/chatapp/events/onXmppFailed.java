/*
 * Event with no payload; subscribers react only to its arrival.
 */
package com.selrelio.chatapp.events;

public class onXmppFailed {
    public onXmppFailed() {
    }
}
