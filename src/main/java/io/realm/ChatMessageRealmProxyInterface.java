/*
 * Declares a realmGet$ getter and a realmSet$ setter for each of fourteen chat-message fields, and
 * each pair shares one type.
 */
package io.realm;

public interface ChatMessageRealmProxyInterface {
    public String realmGet$message();
    public void realmSet$message(String value);
    public String realmGet$my_id();
    public void realmSet$my_id(String value);
    public String realmGet$friend_jid();
    public void realmSet$friend_jid(String value);
    public String realmGet$media();
    public void realmSet$media(String value);
    /**
     * Three long timestamps, for sent, delivered and seen, sit together here among the String and
     * int fields.
     */
    public long realmGet$timestamp_sent();
    public void realmSet$timestamp_sent(long value);
    public long realmGet$timestamp_delivered();
    public void realmSet$timestamp_delivered(long value);
    public long realmGet$timestamp_seen();
    public void realmSet$timestamp_seen(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public int realmGet$status();
    public void realmSet$status(int value);
    /**
     * Id is an int and uuid is a String, so a message has two separate identifiers.
     */
    public int realmGet$Id();
    public void realmSet$Id(int value);
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$profile_photo();
    public void realmSet$profile_photo(String value);
    public int realmGet$group_id();
    public void realmSet$group_id(int value);
    /**
     * jid is declared apart from friend_jid.
     */
    public String realmGet$jid();
    public void realmSet$jid(String value);
}
