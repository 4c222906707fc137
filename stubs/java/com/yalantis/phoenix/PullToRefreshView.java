// Stand-in for Yalantis Phoenix PullToRefreshView (not served by any registry): a FrameLayout whose downward pull runs a refresh listener.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child. While enabled and the child is scrolled to its top, a downward drag
 * moves the child down (half the finger's distance, at most the refresh distance); released past
 * the refresh distance it stays there, refreshing, and the listener runs. setRefreshing(false)
 * moves the child back. No sun animation is drawn.
 */
public class PullToRefreshView extends FrameLayout {
    private static final int DRAG_MAX_DISTANCE_DP = 120;
    private static final float DRAG_RATE = .5f;

    private final int totalDragDistance;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotionY;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDragDistance = Math.round(DRAG_MAX_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or ends the refreshing state without calling the listener. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        View target = getTarget();
        if (target != null) {
            target.animate().translationY(refreshing ? totalDragDistance : 0).start();
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canStartPull() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        View target = getTarget();
        float pulled = (ev.getY() - initialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch, so the pull is followed from here.
                initialMotionY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                beingDragged = pulled > 0;
                target.setTranslationY(Math.max(0, Math.min(pulled, totalDragDistance)));
                return true;
            case MotionEvent.ACTION_UP:
                beingDragged = false;
                if (pulled >= totalDragDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    target.animate().translationY(0).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                target.animate().translationY(0).start();
                return true;
        }
        return false;
    }
}
