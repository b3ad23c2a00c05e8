/*
 * Adds pinch scaling to the multi-touch drag detector. Each touch event goes first to the platform
 * ScaleGestureDetector and then to the superclass, and every scale step reaches the inherited
 * listener's onScale with the pinch focus point.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Adds pinch scaling, through the platform ScaleGestureDetector, to the multi-touch drag detector. */
public class FroyoGestureDetector extends MultiTouchGestureDetector {

    public final ScaleGestureDetector scaleDetector;

    public FroyoGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped, and returning false tells the detector not
                // to consume this step.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        // Reports true only while the platform detector has a pinch in progress.
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
