// Stand-in for ozodrukh CircularReveal ViewAnimationUtils (not served by any registry): circular reveal over the platform one.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /** Grows (or shrinks) a circle centred on (centerX, centerY) that clips the view. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
