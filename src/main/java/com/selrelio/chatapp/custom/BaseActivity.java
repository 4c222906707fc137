/*
 * AppCompat base activity whose onDestroy just defers to the superclass.
 */
package com.selrelio.chatapp.custom;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
