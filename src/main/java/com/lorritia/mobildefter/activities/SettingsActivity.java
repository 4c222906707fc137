package com.lorritia.mobildefter.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;

/**
 * "Ayarlar": the notification settings read by the push services (notifications,
 * notifications_vibrate, notifications_ringtone) and the AppPreferences look (primary and button
 * colours, black navigation bar), all in the default SharedPreferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.action_settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            bindColor((ListPreference) findPreference("prefPrimaryColor"), App.getAppPreferences().getPrimaryColorPref());
            bindColor((ListPreference) findPreference("prefFABColor"), App.getAppPreferences().getFABColorPref());
        }

        /**
         * AppPreferences reads the colours as ints, so the list is not persisted as text: the
         * picked "#RRGGBB" value is stored as an int under the preference's key.
         */
        private void bindColor(final ListPreference preference, int current) {
            preference.setValue(String.format("#%06X", 0xFFFFFF & current));
            preference.setSummary(preference.getEntry());
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    getPreferenceManager().getSharedPreferences().edit()
                            .putInt(pref.getKey(), Color.parseColor((String) newValue)).apply();
                    preference.setValue((String) newValue);
                    preference.setSummary(preference.getEntry());
                    return false;
                }
            });
        }
    }
}
