/*
 * Registers itself for the content view's global-layout events and, after every layout, compares
 * the root view height with the bottom of the visible window frame to decide whether a soft
 * keyboard covers the screen. The listener is called only when that answer changes.
 */
package com.selrelio.chatapp.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching how much of the activity's content
 * view the window still shows.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A keyboard is taken as open when it hides more than this share of the root view.
     */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    private boolean visible = false;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.listener = listener;
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        // The object is kept alive by the view tree observer it registered with; nothing here
        // removes it.
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = rootView.getRootView().getHeight();
        // Root height 1920 and visible bottom 1100 leave 820 hidden, above 288, so the keyboard
        // counts as open; a zero height during early layout counts as closed.
        boolean isVisible = height > 0 && (height - r.bottom) > height * KEYBOARD_MIN_RATIO;
        if (visible != isVisible) {
            visible = isVisible;
            listener.onToggleSoftKeyboard(isVisible);
        }
    }
}
