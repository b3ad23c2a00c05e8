/*
 * Draws a copy of the current section's header row over the top of a RecyclerView and turns a tap
 * on that copy into a call to onHeaderClick. The adapter maps the top visible row to its header
 * position, decides if that position is a header, picks its layout and binds the copy. The copy is
 * inflated once and reused, measured to the list's width, and drawn without ever being added to
 * the list. onDrawOver stores the drawn header's bottom edge in headerBottom, and the touch
 * listener reads it. Taps are therefore only recognised after at least one frame has drawn a
 * header.
 */
package app.sticky;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedEvent;

/**
 * Keeps the header row of the section at the top of a list pinned while the list scrolls
 * beneath it (for example "By date" above a sorted feed). The adapter says which rows are
 * headers and fills the pinned copy; a tap on the pinned header is reported as onHeaderClick.
 */
public class StickyHeaders extends RecyclerView.ItemDecoration {

    /** What a list with sticky headers tells the decoration. */
    public interface StickyHeaderAdapter {
        boolean isStickyHeader(int position);

        int getStickyHeaderLayout(int position);

        void setupStickyHeader(View view, int position);

        int getHeaderPositionForItem(int itemPosition);
    }

    /**
     * Supplies header positions, layouts and binding; it is also the only way the decoration
     * learns which rows are headers.
     */
    private final StickyHeaderAdapter adapter;
    /**
     * Single cached copy of the header, reused across frames; null until the first header is
     * drawn.
     */
    private View headerView;
    /**
     * Layout id the cached headerView was inflated from, compared in getHeaderView to decide
     * whether to inflate again.
     */
    private int headerLayout;
    /**
     * Bottom edge of the header as last drawn, in list coordinates; 0 when nothing was pinned or
     * the header was pushed fully above the top.
     */
    private int headerBottom;

    public StickyHeaders(RecyclerView recyclerView, StickyHeaderAdapter adapter, final FeedEvent listener) {
        this.adapter = adapter;
        // Largest finger movement, in pixels for this display's density, that still counts as a
        // tap rather than a drag.
        final int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only a press that lands inside the drawn header is taken over; returning true
                // keeps the list from scrolling for this gesture and sends the rest of it to
                // onTouchEvent.
                if (e.getActionMasked() != MotionEvent.ACTION_DOWN
                        || headerView == null || headerBottom <= 0 || e.getY() > headerBottom) {
                    return false;
                }
                downX = e.getX();
                downY = e.getY();
                return true;
            }

            // Once the press on the header is taken, the rest of the gesture comes here.
            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // A tap is a lift within touch slop of the press on both axes; for example, with a
                // slop of 24 px a 30 px sideways drag reports nothing, and a cancelled gesture
                // reports nothing either.
                if (e.getAction() == MotionEvent.ACTION_UP && listener != null
                        && Math.abs(e.getX() - downX) <= touchSlop && Math.abs(e.getY() - downY) <= touchSlop) {
                    listener.onHeaderClick();
                }
            }
        });
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Cleared before any early return so a frame that draws no header also stops the touch
        // listener from claiming presses.
        headerBottom = 0;
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(topChild);
        // A row that is leaving the adapter has no position, and there is then no section to look
        // up.
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = adapter.getHeaderPositionForItem(topPosition);
        // Rows above the first section map to a position that is not a header, and then nothing is
        // pinned.
        if (!adapter.isStickyHeader(headerPosition)) {
            return;
        }
        View header = getHeaderView(parent, headerPosition);
        // Bound before measuring so the measured height fits this section's content.
        adapter.setupStickyHeader(header, headerPosition);
        measure(parent, header);

        // The next header pushes the pinned one up as it arrives.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first other header row whose top edge lies inside the pinned header decides the
            // push. For a 60 px header and a next header at top 40, offset is -20: the copy is
            // drawn from -20 to 40 and headerBottom becomes 40.
            if (position != headerPosition && position != RecyclerView.NO_POSITION && adapter.isStickyHeader(position)
                    && child.getTop() > 0 && child.getTop() < header.getHeight()) {
                offset = child.getTop() - header.getHeight();
                break;
            }
        }
        // Saving and restoring keeps the translation from shifting anything drawn over the list
        // after this.
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
        headerBottom = header.getHeight() + offset;
    }

    /**
     * Inflates against the list so the layout's own layout params are read, but does not attach
     * the view; it is only ever drawn by hand in onDrawOver.
     */
    private View getHeaderView(RecyclerView parent, int headerPosition) {
        int layout = adapter.getStickyHeaderLayout(headerPosition);
        if (headerView == null || layout != headerLayout) {
            headerLayout = layout;
            headerView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        return headerView;
    }

    /**
     * Width is pinned to the list's width minus its horizontal padding, and height is left free
     * for the content; a view without layout params fills the width and wraps its height. Laying
     * it out at 0,0 makes it draw from the canvas origin.
     */
    private void measure(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
