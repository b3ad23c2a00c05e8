/*
 * Makes RecyclerView smooth scrolls land the target item centred, at the start or at the end of
 * the visible area, at a fixed speed. smoothScrollToPosition hands the position to a single
 * CenterSmoothScroller it reuses. That scroller then reads the manager's targetPosition field as
 * the choice of alignment, not as an item position.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Chooses the alignment: 0 centres the item, 1 aligns it to the start, 2 aligns it to the end,
     * and any other value centres it. It is separate from the position passed to
     * smoothScrollToPosition.
     */
    private int targetPosition = 0;
    CenterSmoothScroller smoothScroller;
    public CenterLayoutManager(Context context) {
        super(context);
        smoothScroller = new CenterSmoothScroller(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // This sets the scroller's own target item. The manager's targetPosition field is not
        // involved.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void setTargetPosition(int targetPosition){
        this.targetPosition = targetPosition;
    }

    public class CenterSmoothScroller extends LinearSmoothScroller {
        private float millisecondsPerInch = -1;
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Takes the scroll direction from the enclosing manager, so the direction follows its
            // orientation and layout direction.
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
            // Returns how far to shift the view. For example, a view spanning 100 to 200 in a box
            // spanning 0 to 1000 gives a centre of 150 against a box centre of 500, so the shift
            // is 350.
            int viewCenter = (viewStart + viewEnd) / 2;
            switch (targetPosition){
                case 0:
                    int boxCenter = (boxStart + boxEnd) / 2;
                    return (boxCenter - viewCenter);
                case 1:
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, LinearSmoothScroller.SNAP_TO_START);
                case 2:
                    return super.calculateDtToFit (viewStart, viewEnd, boxStart, boxEnd, LinearSmoothScroller.SNAP_TO_END);
                default:
                    boxCenter = (boxStart + boxEnd) / 2;
                    return (boxCenter - viewCenter);
            }
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // The field starts at -1 and nothing changes it, so the fallback of 100 ms per inch is
            // used. On a 400 dpi screen that gives 0.25 ms per pixel.
            float millisecondsPerInch = this.millisecondsPerInch > 0 ? this.millisecondsPerInch : 100;
            return millisecondsPerInch / displayMetrics.densityDpi;
        }
    }
}
