/*
 * Declares get/set pairs for a contact's eight fields, including a list of ChatMessage records
 * tied to it.
 */
package io.realm;

import com.selrelio.chatapp.realm.ChatMessage;

public interface ContactRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$jid();
    public void realmSet$jid(String value);
    public String realmGet$user_id();
    public void realmSet$user_id(String value);
    public String realmGet$profile_photo();
    public void realmSet$profile_photo(String value);
    public boolean realmGet$needToSendProfileImage();
    public void realmSet$needToSendProfileImage(boolean value);
    /**
     * The only non-scalar field: a RealmList of ChatMessage that links the contact to its
     * messages.
     */
    public RealmList<ChatMessage> realmGet$chatMessages();
    public void realmSet$chatMessages(RealmList<ChatMessage> value);
    public int realmGet$Id();
    public void realmSet$Id(int value);
    /**
     * lastMessageTime is a long, like the message timestamps.
     */
    public long realmGet$lastMessageTime();
    public void realmSet$lastMessageTime(long value);
}
