package com.lorritia.mobildefter.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import java.util.UUID;

/**
 * SendBird chat screen. Nothing in the app opens it; login and sign-up use only its Helper for
 * the chat id of this install.
 */
public class SendBirdChatActivity extends AppCompatActivity {

    public static class Helper {
        private static final String PREF_DEVICE_UUID = "sendbird_device_uuid";

        /**
         * Returns the id of this install: made once, kept in the default SharedPreferences and
         * returned unchanged on every later call.
         */
        public static String generateDeviceUUID(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String uuid = prefs.getString(PREF_DEVICE_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(PREF_DEVICE_UUID, uuid).commit();
            }
            return uuid;
        }
    }
}
