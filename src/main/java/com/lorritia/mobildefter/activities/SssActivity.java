package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.UtilsUI;

/**
 * "Sıkça Sorulan Sorular": a fixed question and answer text kept in R.string.sss_text.
 */
public class SssActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text itself is set in the layout from R.string.sss_text.
        setContentView(R.layout.activity_sss);

        UtilsUI.setToolbar(this, R.string.sss, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
