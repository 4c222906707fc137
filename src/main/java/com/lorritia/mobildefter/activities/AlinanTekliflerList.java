package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TeklifInfo;
import com.lorritia.mobildefter.fragments.YukIhaleFragment;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.UtilsUI;

import java.util.List;

/**
 * "Gelen Talepler": offers received for the current person's notes (truckforjob_list), listed by
 * YukIhaleFragment.
 */
public class AlinanTekliflerList extends AppCompatActivity {

    // Read by YukIhaleFragment for its progress colour.
    public AppPreferences appPreferences;

    // The offers of the last successful load, set by YukIhaleFragment.
    private List<TeklifInfo> yuk_driverList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alinan_teklifler_list);
        appPreferences = App.getAppPreferences();

        UtilsUI.setToolbar(this, R.string.gelen_talepler, true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.alinan_teklifler_container, new YukIhaleFragment())
                    .commit();
        }
    }

    public void setYuk_driverList(List<TeklifInfo> yuk_driverList) {
        this.yuk_driverList = yuk_driverList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
