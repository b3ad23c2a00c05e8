/*
 * Horizontal RecyclerView that can switch a LinearSnapHelper on and off and tells one listener
 * which item the snap settled on. When scrolling goes idle with snapping on, the helper's snap
 * view is mapped to its adapter position and reported only if it differs from the last reported
 * one. snapToView and snapToPosition start smooth scrolls, and their idle end runs the same
 * reporting path.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that, with snapping on, settles with one item centred and reports that item
 * as selected once scrolling stops (the recognized users' image strip).
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onViewSelected(View view, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private boolean snapEnabled;
    private OnViewSelectedListener onViewSelectedListener;
    /**
     * Last position reported; starting at NO_POSITION makes the first settled item get reported,
     * while later settles on the same item are not.
     */
    private int selectedPosition = NO_POSITION;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CenterLayoutManager layoutManager = new CenterLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }

    public void setSnapEnabled(boolean enabled) {
        // The equality guard skips repeated calls, and passing null to the snap helper detaches it
        // from this list.
        if (enabled != snapEnabled) {
            snapEnabled = enabled;
            snapHelper.attachToRecyclerView(enabled ? this : null);
        }
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.onViewSelectedListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && snapEnabled && getLayoutManager() != null) {
            View snapped = snapHelper.findSnapView(getLayoutManager());
            // findSnapView can return null, for example with no children, which maps to
            // NO_POSITION and reports nothing.
            int position = snapped != null ? getChildAdapterPosition(snapped) : NO_POSITION;
            if (position != NO_POSITION && position != selectedPosition) {
                selectedPosition = position;
                if (onViewSelectedListener != null) {
                    onViewSelectedListener.onViewSelected(snapped, position);
                }
            }
        }
    }

    /** Scrolls so that child sits where the snap puts it; a null child is ignored. */
    public void snapToView(View child) {
        if (child == null || getLayoutManager() == null) {
            return;
        }
        // The helper returns the [x, y] pixel offset still needed to put child in its snap spot; a
        // zero offset starts no scroll.
        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), child);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            smoothScrollBy(distance[0], distance[1]);
        }
    }

    /** Scrolls the item at position to the centre (the layout manager centres smooth scrolls). */
    public void snapToPosition(int position) {
        // A missing adapter or an out-of-range position is ignored instead of being passed on to
        // smoothScrollToPosition.
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            smoothScrollToPosition(position);
        }
    }
}
