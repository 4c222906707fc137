package com.lorritia.mobildefter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorritia.mobildefter.utils.DemoSyncJob;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Service_call_", "You are in OnBootReceiver class.");
        DemoSyncJob.scheduleJob(15);
    }
}
