/*
 * Turns a single-pointer touch stream into drag and fling callbacks. ACTION_DOWN opens a
 * VelocityTracker and records the start point. ACTION_MOVE reports drags once movement reaches the
 * system touch slop. ACTION_UP computes velocity to decide on a fling and then releases the
 * tracker. Subclasses change which pointer is read by overriding getEventX and getEventY.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class SingleTouchGestureDetector implements GestureDetector {

    public GestureListener listener;
    public VelocityTracker velocityTracker;
    public boolean dragging;
    /**
     * Last reported position; it only advances while dragging, so small moves under the slop add
     * up until the slop is crossed.
     */
    public float lastX;
    public float lastY;
    public final float touchSlop;
    public final float minFlingVelocity;

    public SingleTouchGestureDetector(Context context) {
        // Both thresholds are density-scaled by ViewConfiguration: the slop in pixels and the
        // fling minimum in pixels per second.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Matches the unmasked action value, so secondary-pointer actions carrying index bits fall
        // through untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getEventX(event);
                lastY = getEventY(event);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getEventX(event);
                final float y = getEventY(event);

                final float dx = x - lastX, dy = y - lastY;

                if (!dragging) {
                    // Example: slop 8 with dx 6, dy 6 gives about 8.49 and starts dragging; dx 3,
                    // dy 4 gives 5 and does not.
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    // A listener must have been set before moves arrive; the delta is measured
                    // from the last reported point.
                    listener.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging && null != velocityTracker) {
                    lastX = getEventX(event);
                    lastY = getEventY(event);

                    velocityTracker.addMovement(event);
                    // A unit of 1000 makes the velocity pixels per second, matching
                    // minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);

                    final float vX = velocityTracker.getXVelocity(),
                            vY = velocityTracker.getYVelocity();

                    // Either axis alone can qualify: with minimum 400, vX 50 and vY -900 pass
                    // through the absolute value of vY.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // The listener gets the release point and the negated velocities.
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }

                // The tracker is recycled on every ACTION_UP, whether or not a drag happened, so
                // the next ACTION_DOWN starts with a fresh one.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Every action, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Hook for subclasses to read another pointer; the base reads the primary pointer.
     */
    public float getEventX(MotionEvent event) {
        return event.getX();
    }

    public float getEventY(MotionEvent event) {
        return event.getY();
    }
}
