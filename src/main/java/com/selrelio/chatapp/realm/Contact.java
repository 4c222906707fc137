/*
 * Persists a chat contact as a Realm object that owns the list of ChatMessage objects exchanged
 * with it. The constructor gives it a zero last-message time, an empty message list and a pending
 * profile-image flag. Each accessor reads or writes its same-named public field directly.
 */
package com.selrelio.chatapp.realm;

import io.realm.ContactRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

public class Contact extends RealmObject implements ContactRealmProxyInterface {
    /**
     * Creating chatMessages here means a new contact's list starts empty rather than null.
     * needToSendProfileImage starts true, so a new contact begins with the profile-image send
     * still pending.
     */
    public Contact(){
        realmSet$lastMessageTime(0L);
        realmSet$chatMessages(new RealmList<>());
        realmSet$needToSendProfileImage(true);
    }


    public int Id;

    public String name;
    public String profile_photo;
    public String jid;
    public String user_id;

    /**
     * Starts at 0 from the constructor and is not updated anywhere in this class.
     */
    public long lastMessageTime;
    public boolean needToSendProfileImage;

    /**
     * Holds the same ChatMessage type that ChatMessage.java defines, so each entry carries its own
     * timestamps and formatting.
     */
    public RealmList<ChatMessage> chatMessages;

    @Override
    public int realmGet$Id() {
        return Id;
    }

    @Override
    public RealmList<ChatMessage> realmGet$chatMessages() {
        return chatMessages;
    }

    @Override
    public String realmGet$jid() {
        return jid;
    }

    @Override
    public long realmGet$lastMessageTime() {
        return lastMessageTime;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$needToSendProfileImage() {
        return needToSendProfileImage;
    }

    @Override
    public String realmGet$profile_photo() {
        return profile_photo;
    }

    @Override
    public String realmGet$user_id() {
        return user_id;
    }

    @Override
    public void realmSet$Id(int id) {
        this.Id = id;
    }

    @Override
    public void realmSet$chatMessages(RealmList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    @Override
    public void realmSet$jid(String jid) {
        this.jid = jid;
    }

    @Override
    public void realmSet$lastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$needToSendProfileImage(boolean needToSendProfileImage) {
        this.needToSendProfileImage = needToSendProfileImage;
    }

    @Override
    public void realmSet$profile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    @Override
    public void realmSet$user_id(String user_id) {
        this.user_id = user_id;
    }
}
