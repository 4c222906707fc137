package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorritia.mobildefter.BuildConfig;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.UtilsUI;

/**
 * "Hakkında": the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        UtilsUI.setToolbar(this, R.string.action_about, true);

        TextView appName = (TextView) findViewById(R.id.about_app_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        appName.setText(R.string.app_name);
        version.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
