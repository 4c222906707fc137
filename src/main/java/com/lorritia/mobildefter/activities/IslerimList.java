package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.fragments.AldigimIslerFragment;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.UtilsUI;

/**
 * "İşlerim": the current person's jobs (jobfortruck_list), listed by AldigimIslerFragment.
 */
public class IslerimList extends AppCompatActivity {

    // Read by AldigimIslerFragment for its progress colour.
    public AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_islerim_list);
        appPreferences = App.getAppPreferences();

        UtilsUI.setToolbar(this, R.string.islerim, true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.islerim_container, new AldigimIslerFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
