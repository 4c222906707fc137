/*
 * Reads the app's look-and-feel choices and two sets of app identifiers from the default
 * SharedPreferences, falling back to the theme colours from resources when no colour was stored.
 * Every getter reads the stored value anew, so a change made in the settings is seen on the next
 * call without recreating this object.
 */
package com.lorritia.mobildefter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.lorritia.mobildefter.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Look-and-feel settings and the favourite / hidden sets, kept in the default SharedPreferences
 * (the file a settings screen writes). App creates it once with the application context.
 */
public class AppPreferences {

    /**
     * These keys must match the ones the settings screen writes, or every getter silently returns
     * its default.
     */
    private static final String KEY_PRIMARY_COLOR = "prefPrimaryColor";
    private static final String KEY_FAB_COLOR = "prefFABColor";
    private static final String KEY_NAVIGATION_BLACK = "prefNavigationBlack";
    private static final String KEY_FAVORITE_APPS = "prefFavoriteApps";
    private static final String KEY_HIDDEN_APPS = "prefHiddenApps";

    /**
     * Kept only to resolve the fallback colours from resources on each call.
     */
    private final Context context;
    private final SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The colour chosen in the settings, or the app's colorPrimary while none was chosen.
     */
    public int getPrimaryColorPref() {
        return sharedPreferences.getInt(KEY_PRIMARY_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * The colour chosen for the floating buttons, or the app's colorAccent while none was chosen.
     */
    public int getFABColorPref() {
        return sharedPreferences.getInt(KEY_FAB_COLOR, ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * True when the navigation bar is to stay black instead of taking the primary colour.
     */
    public boolean getNavigationBlackPref() {
        return sharedPreferences.getBoolean(KEY_NAVIGATION_BLACK, false);
    }

    /**
     * A copy, so callers may change it without touching the stored set.
     */
    public Set<String> getFavoriteApps() {
        return new HashSet<>(sharedPreferences.getStringSet(KEY_FAVORITE_APPS, new HashSet<String>()));
    }

    /**
     * Copied like getFavoriteApps; an empty set when nothing has been stored yet.
     */
    public Set<String> getHiddenApps() {
        return new HashSet<>(sharedPreferences.getStringSet(KEY_HIDDEN_APPS, new HashSet<String>()));
    }
}
