package com.zenrovia.ask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrovia.ask.annotations.AskDenied;
import com.zenrovia.ask.annotations.AskGranted;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Asks for runtime permissions through AskActivity, then calls the asking activity's methods
 * annotated with AskGranted or AskDenied for each permission, by its answer. Example:
 * Ask.on(this).forPermissions(CAMERA).withRationales("...").go();
 */
public class Ask {

    private static final String TAG = "Ask";
    static final String ACTION_RESULT = "com.zenrovia.ask.RESULT";
    static final String REQUEST = "__request__";
    private static int lastRequest = 0;

    private final Activity activity;
    private String[] permissions = new String[0];
    private String[] rationales = new String[0];
    private final int id = Constants.DEFAULT_ID;

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * One message per permission, in the same order; shown when that permission is refused.
     */
    public Ask withRationales(String... rationales) {
        this.rationales = rationales;
        return this;
    }

    public void go() {
        final int request = ++lastRequest;
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(REQUEST, -1) != request) {
                    return;
                }
                broadcasts.unregisterReceiver(this);
                deliver(intent.getStringArrayExtra(Constants.PERMISSIONS), intent.getIntArrayExtra(Constants.GRANT_RESULTS));
            }
        }, new IntentFilter(ACTION_RESULT));

        Intent intent = new Intent(activity, AskActivity.class);
        intent.putExtra(Constants.PERMISSIONS, permissions);
        intent.putExtra(Constants.RATIONAL_MESSAGES, rationales);
        intent.putExtra(REQUEST, request);
        activity.startActivity(intent);
    }

    private void deliver(String[] permissions, int[] grantResults) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AskGranted granted = method.getAnnotation(AskGranted.class);
                AskDenied denied = method.getAnnotation(AskDenied.class);
                for (int i = 0; i < permissions.length; i++) {
                    boolean isGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (isGranted && granted != null && granted.id() == id && granted.value().equals(permissions[i])) {
                        invoke(method);
                    } else if (!isGranted && denied != null && denied.id() == id && denied.value().equals(permissions[i])) {
                        invoke(method);
                    }
                }
            }
        }
    }

    private void invoke(Method method) {
        try {
            method.setAccessible(true);
            method.invoke(activity);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method.getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
