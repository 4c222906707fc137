/*
 * Builds, without showing, a Snackbar attached to the activity's content view, mapping a small
 * duration code to Snackbar lengths and adding an optional action.
 */
package com.lorritia.mobildefter.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class UtilsDialog {

    /**
     * Builds a Snackbar over the activity's content; the caller shows it. duration 1 is short, 2 is
     * long and any other value keeps it until dismissed. The action is added only when both its text
     * and listener are given.
     */
    public static Snackbar showSnackbar(Activity activity, String text, String actionText, View.OnClickListener listener, int duration) {
        int length;
        switch (duration) {
            case 1:
                length = Snackbar.LENGTH_SHORT;
                break;
            case 2:
                length = Snackbar.LENGTH_LONG;
                break;
            default:
                length = Snackbar.LENGTH_INDEFINITE;
                break;
        }
        // android.R.id.content is the activity's content frame, so the bar anchors there whatever
        // layout the activity uses; e.g. duration 2 with no listener gives a long bar without an
        // action.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, length);
        if (actionText != null && listener != null)
            snackbar.setAction(actionText, listener);
        return snackbar;
    }
}
