/*
 * Chooses a detector implementation from the running Android API level and attaches the given
 * listener before returning it.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
    public static GestureDetector create(Context context, GestureListener listener) {
        GestureDetector detector;
        // API levels below 5 get single-pointer tracking, levels 5 to 7 get pointer-ID tracking,
        // and level 8 and above get FroyoGestureDetector.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            detector = new SingleTouchGestureDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            detector = new MultiTouchGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }
        detector.setListener(listener);
        return detector;
    }
}
