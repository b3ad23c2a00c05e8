/*
 * ScrollerCompat backed by android.widget.OverScroller; every method hands its call straight to
 * that one instance.
 */
package widget.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * OverScroller exists from API level 9, which is why ScrollerCompat.create picks this class only
 * from there on.
 */
@TargetApi(9)
public class OverScrollerImpl extends ScrollerCompat {

    /**
     * Visible to the subclass, which delegates to the same instance.
     */
    public final OverScroller scroller;

    public OverScrollerImpl(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    /**
     * The over distances let the fling run past the bounds by up to overX and overY before
     * OverScroller springs back.
     */
    @Override
    public void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velX, velY, minX,
                maxX, minY, maxY, overX, overY);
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
