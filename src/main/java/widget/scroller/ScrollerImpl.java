/*
 * Chosen by ScrollerCompat.create below API 9, where OverScroller is not available, so flings use
 * the plain Scroller.
 */
package widget.scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * Implementation of {@code Scroller} that forwards commands to the framework implementation
 * {@code android.widget.Scroller}
 */
public class ScrollerImpl extends ScrollerCompat {

    public final Scroller scroller;

    public ScrollerImpl(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Advances the animation and updates getCurrX and getCurrY; it returns false once the
     * animation has finished.
     */
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    /**
     * Scroller.fling clamps the final position to minX..maxX and minY..maxY, so a fling on this
     * path never bounces past the edges.
     */
    @Override
    public void fling(int startX, int startY, int velX, int velY, int minX, int maxX,
                      int minY, int maxY, int overX, int overY) {
        // framework counterpart does not need overScrollX/Y parameters
        scroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
