package zoom;

import android.view.MotionEvent;

/** Reads the pointer index packed into a multi-touch action. */
public final class PointerUtils {

    private PointerUtils() {
    }

    public static int getPointerIndex(int action) {
        // Mask, then shift: action 0x0105 (pointer down, index 1) gives 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
