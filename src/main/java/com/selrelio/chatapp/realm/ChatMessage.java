/*
 * Persists one chat message as a Realm object and turns its send time into a short display label.
 * getFormattedTime reads timestamp_sent and picks one of three forms: clock time, the fixed label
 * "Dün", or a full date. isYesterday and isSameDay supply the calendar-day test for the middle
 * case. Each realmGet$/realmSet$ pair reads or writes the same-named public field directly, so the
 * field and its accessor always hold the same value.
 */
package com.selrelio.chatapp.realm;

import com.selrelio.chatapp.helper.Utils;

import io.realm.ChatMessageRealmProxyInterface;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ChatMessage extends RealmObject implements ChatMessageRealmProxyInterface {
    public int Id;

    public String my_id;
    public String friend_jid;
    public String jid;
    public String profile_photo;

    public String uuid;
    public String message;
    public String media;
    public int type;
    public int status;
    public int group_id;

    /**
     * getFormattedTime treats timestamp_sent as epoch milliseconds by passing it to
     * Calendar.setTimeInMillis; the delivered and seen times are not read anywhere in this class.
     */
    public long timestamp_sent;
    public long timestamp_delivered;
    public long timestamp_seen;


    /**
     * Starts jid and message as empty strings rather than null, and all three timestamps at 0.
     * Every other string field stays null until it is set.
     */
    public ChatMessage() {
        realmSet$jid("");
        realmSet$timestamp_sent(0L);
        realmSet$timestamp_delivered(0L);
        realmSet$timestamp_seen(0L);
        realmSet$message("");
    }


    public String getFormattedTime(){
        String relativeTimeStampText;
        // One day in milliseconds is 86,400,000. The age check compares the raw difference against
        // this, so it measures elapsed time, not calendar days.
        long deltaDay= TimeUnit.DAYS.toMillis(1);
        // A message sent at 23:00 yesterday and viewed at 10:00 today is 11 hours old, so it takes
        // this branch and shows "23:00" rather than the yesterday label.
        if(Utils.getTimeStamp()-this.realmGet$timestamp_sent()<deltaDay)
        relativeTimeStampText= Utils.getDateCurrentTimeZone(this.realmGet$timestamp_sent(),"HH:mm");
        else {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(this.realmGet$timestamp_sent());
            // Reached only when the message is at least 24 hours old. For example, a message sent
            // 30 hours ago that falls on the previous calendar day gets the fixed label.
            if(isYesterday(date)){
                relativeTimeStampText = "Dün";
            } else{
                // Anything older than the previous calendar day gets a day/month/year date.
                relativeTimeStampText= Utils.getDateCurrentTimeZone(this.realmGet$timestamp_sent(),"dd/MM/yyyy");
            }
        }
        return relativeTimeStampText;
    }



    /**
     * Steps today's date back one day through Calendar.add, which rolls across month and year
     * ends. For example, January 1 becomes December 31 of the prior year.
     */
    private boolean isYesterday(Calendar date){
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH,-1);
        return isSameDay(date, yesterday);

    }
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        // Comparing era, year and day-of-year matches the calendar day and ignores the hour. Both
        // calendars come from Calendar.getInstance, so they share the default time zone.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public int realmGet$Id() {
        return Id;
    }

    @Override
    public String realmGet$friend_jid() {
        return friend_jid;
    }

    @Override
    public int realmGet$group_id() {
        return group_id;
    }

    @Override
    public String realmGet$jid() {
        return jid;
    }

    @Override
    public String realmGet$media() {
        return media;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$my_id() {
        return my_id;
    }

    @Override
    public String realmGet$profile_photo() {
        return profile_photo;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public long realmGet$timestamp_delivered() {
        return timestamp_delivered;
    }

    @Override
    public long realmGet$timestamp_seen() {
        return timestamp_seen;
    }

    @Override
    public long realmGet$timestamp_sent() {
        return timestamp_sent;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$Id(int id) {
        this.Id = id;
    }

    @Override
    public void realmSet$friend_jid(String friend_jid) {
        this.friend_jid = friend_jid;
    }

    @Override
    public void realmSet$group_id(int group_id) {
        this.group_id = group_id;
    }

    @Override
    public void realmSet$jid(String jid) {
        this.jid = jid;
    }

    @Override
    public void realmSet$media(String media) {
        this.media = media;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$my_id(String my_id) {
        this.my_id = my_id;
    }

    @Override
    public void realmSet$profile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$timestamp_delivered(long timestamp_delivered) {
        this.timestamp_delivered = timestamp_delivered;
    }

    @Override
    public void realmSet$timestamp_seen(long timestamp_seen) {
        this.timestamp_seen = timestamp_seen;
    }

    @Override
    public void realmSet$timestamp_sent(long timestamp_sent) {
        this.timestamp_sent = timestamp_sent;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
