/*
 * Swipe layout that also reports a tap to an item click listener. On release, the listener fires
 * if the finger moved no more than 100 pixels on each axis and no cancel arrived since the press.
 * Every event is still passed on to SwipeLayout, whose return value decides whether later events
 * of the gesture reach this view.
 */
package com.cybenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cybenex.notifications.swipelist.SwipeLayout;

public class CustomSwipeLayout extends SwipeLayout {

    public float downX, downY;
    public boolean pressed = false;

    public OnItemClickListener clickListener;

    public CustomSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks each axis separately against 100 px. E.g. down at (10,10) and up at (90,150): dX 80
     * passes, but dY 140 fails, so there is no click.
     */
    public final boolean isWithinTapSlop(float x1, float x2, float y1, float y2) {
        float dX = Math.abs(x1 - x2);
        float dY = Math.abs(y1 - y2);
        float TAP_MAX_MOVE_THRESHHOLD = 100;
        if (dX > TAP_MAX_MOVE_THRESHHOLD) {
            return false;
        }
        if (dY > TAP_MAX_MOVE_THRESHHOLD) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Action value taken through MotionEventCompat.getActionMasked; the parent's handler always runs afterwards.
        switch (androidx.core.view.MotionEventCompat.getActionMasked(ev)) {
            // Coordinates are relative to this view.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pressed = true;
                break;

            // A cancel ends the gesture without firing the click.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;

            case MotionEvent.ACTION_UP:
                final float upX = ev.getX();
                final float upY = ev.getY();

                if (isWithinTapSlop(downX, upX, downY, upY)) {
                    if (pressed) {
                        // the pointer became inactive within the tap slop
                        if (clickListener != null) {
                            clickListener.onClick(CustomSwipeLayout.this);
                        }
                    }
                    // Cleared only when the release falls within the slop; a longer drag leaves it
                    // set until the next DOWN or CANCEL.
                    pressed = false;
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnClickItemListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view);
    }
}
