package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * SendBird one-to-one messaging screen. Nothing in the app opens it; only the arguments of its
 * start are built here.
 */
public class SendBirdMessagingActivity extends AppCompatActivity {

    public static Bundle makeMessagingStartArgs(String appId, String userId, String userName, String[] targetUserIds) {
        Bundle args = new Bundle();
        args.putString("appId", appId);
        args.putString("uuid", userId);
        args.putString("nickname", userName);
        args.putStringArray("targetUserIds", targetUserIds);
        return args;
    }
}
