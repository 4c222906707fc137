/*
 * Shared keys and codes: bundle and intent extra names, API setting values, numeric message kinds,
 * and enums that map delivery status and content type to the integers stored with messages.
 */
package com.selrelio.chatapp;

public class Constants
{
    public static final String BUNDLE_MY_JID = "xmpp_jid";
    public static final String BUNDLE_MY_PASSWORD = "xmpp_password";
    public static final String BUNDLE_LOGGED_IN = "xmpp_logged_in";
    public static final String BUNDLE_FROM_JID = "b_from";
    public static final String BUNDLE_FROM_USER_ID = "b_from_user_id";


    public static String FOURSQUARE_API_KEY = "YOUR_FOURSQUARE_API_KEY";
    public static String FOURSQUARE_API_ID = "YOUR_FOURSQUARE_API_ID";
    public static String FOURSQUARE_API_VERSION = "20170122";

    /**
     * Sent kinds are even and received kinds are odd, paired by content: 0 and 1 are text, 2 and 3
     * are location, and 4 and 5 are image.
     */
    public static final int STATUS_SENT_TEXT = 0;
    public static final int STATUS_RECEIVED_TEXT = 1;
    public static final int STATUS_SENT_LOCATION = 2;
    public static final int STATUS_RECEIVED_LOCATION = 3;
    public static final int STATUS_SENT_IMAGE = 4;
    public static final int STATUS_RECEIVED_IMAGE = 5;




    public static String CHAT_LIB_VERSION = "1.1.3";
    public static final String USER_ID = "user_id";
    public static final String PROFILE_PHOTO = "profile_photo";

    public enum Status{
        SENT(0),
        DELIVERED(1),
        SEEN(2),
        /**
         * NOT_SEND uses -99 so it can never collide with the 0 to 2 range of the delivery states.
         */
        NOT_SEND(-99);

        private int status;

        private Status(int value) {
            status = value;
        }
        public int getStatus() {
            return status;
        }
    }
    public enum Type {
        /**
         * These content codes are separate from the STATUS_* values above, and the same number
         * means different things in each, for example 1 is IMAGE here but received text there.
         */
        TEXT(0),
        IMAGE(1),
        LOCATION(2);

        private int type;

        public int getType() {
            return type;
        }

        private Type(int value) {
            type = value;
        }
    }
}
