/*
 * Hides which framework scroller is in use behind one fling-and-position API, with create choosing
 * the class by SDK level.
 */
package widget.scroller;

import android.content.Context;
import android.os.Build;

/**
 * Delegate of {@link android.widget.Scroller} or {@link android.widget.OverScroller}.
 */
public abstract class ScrollerCompat {

    /**
     * Create ScrollerCompat according to current api level.
     */
    public static ScrollerCompat create(Context context) {
        final int sdk = Build.VERSION.SDK_INT;
        // For example, SDK 8 gets ScrollerImpl, SDK 10 gets OverScrollerImpl, and SDK 21 gets
        // OverScrollerImplApi14.
        if (sdk < 9) {
            return new ScrollerImpl(context);
        } else if (sdk < 14) {
            return new OverScrollerImpl(context);
        } else {
            return new OverScrollerImplApi14(context);
        }
    }

    /**
     * Callers poll this each frame; it returns true while the animation is still running.
     */
    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();
}
