package com.selrelio.chatapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether any activity of the app is resumed. The app goes to the background only when no
 * activity resumes within CHECK_DELAY after a pause, so moving between screens is not reported.
 * State and listeners are shared by every instance, because callers add listeners to an instance
 * of their own after init.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Application registered;
    private static boolean foreground = false;
    private static boolean paused = true;
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static Runnable check;

    public static void init(Application application) {
        if (registered != application) {
            registered = application;
            application.registerActivityLifecycleCallbacks(new Foreground());
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        Handler handler = new Handler(Looper.getMainLooper());
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    for (Listener l : listeners) {
                        l.onBecameBackground();
                    }
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
