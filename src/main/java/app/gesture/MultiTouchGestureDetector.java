/*
 * Extends the single-touch detector so it follows one chosen pointer through a multi-touch stream.
 * It keeps that pointer's ID across events and resolves the ID to an index on every event. The
 * inherited drag and fling logic then reads coordinates through the overridden getEventX and
 * getEventY.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import zoom.PointerUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiTouchGestureDetector extends SingleTouchGestureDetector {

    /**
     * ID of the pointer whose coordinates drive dragging; INVALID_POINTER_ID between gestures.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public int activePointerIndex = 0;

    public MultiTouchGestureDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction(),
                maskedAction = action & MotionEvent.ACTION_MASK;

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = PointerUtils.getPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // When the tracked pointer lifts, tracking moves to index 1 if index 0 lifted
                    // and to index 0 otherwise. lastX and lastY are reset to that pointer so the
                    // next move does not report a jump from the old finger's position.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // Indices shift as fingers go down and up, so the index is recomputed from the ID on every
        // event. With no tracked ID, pointer ID 0 is looked up instead.
        activePointerIndex = event.findPointerIndex(
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            return true;
        }
    }

    @Override
    public float getEventX(MotionEvent event) {
        // If activePointerIndex is out of range, for example -1 when findPointerIndex finds no
        // such ID, the event's primary pointer coordinates are used instead.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    public float getEventY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
}
