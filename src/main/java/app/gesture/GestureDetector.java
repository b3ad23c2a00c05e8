/*
 * Contract for touch handlers that take MotionEvents, expose scaling and dragging state, and
 * accept a listener.
 */
package app.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setListener(GestureListener listener);
}
