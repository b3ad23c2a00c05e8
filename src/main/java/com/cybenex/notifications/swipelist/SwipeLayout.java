package com.cybenex.notifications.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import swipe.SwipeListener;

/**
 * A list row that can be swiped sideways. Its last child is the surface; the view registered
 * with addDrag lies under it and shows as the surface moves away. A swipe past half the width
 * tells the SwipeListener (the row is dismissed); a shorter one springs back.
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view stays put under the surface; PullOut: it moves in with it. */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum DragEdge {
        Left,
        Top,
        Right,
        Bottom
    }

    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private SwipeListener listener;
    private boolean swipeEnabled = true;
    private boolean clickToOpen;
    private int position;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Whether a tap on the closed row opens it (shows the bottom view). */
    public void setClickToOpen(boolean clickToOpen) {
        this.clickToOpen = clickToOpen;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** The edge the surface is pulled away from and the view that lies under it. */
    public void addDrag(DragEdge edge, View bottomView) {
        this.dragEdge = edge;
        this.bottomView = bottomView;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** Moves the surface back over the bottom view. */
    public void close() {
        View surface = getSurfaceView();
        if (surface != null && surface.getLeft() != 0) {
            if (dragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        if (clickToOpen && ev.getActionMasked() == MotionEvent.ACTION_UP && getSurfaceView() != null
                && getSurfaceView().getLeft() == 0 && bottomView != null) {
            int target = dragEdge == DragEdge.Left ? bottomView.getWidth() : -bottomView.getWidth();
            if (dragHelper.smoothSlideViewTo(getSurfaceView(), target, getSurfaceView().getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return swipeEnabled && child == getSurfaceView();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Only towards the drag edge: a Right edge pulls the surface to the left.
            if (dragEdge == DragEdge.Left) {
                return Math.max(0, Math.min(left, getWidth()));
            }
            return Math.min(0, Math.max(left, -getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (showMode == ShowMode.PullOut && bottomView != null) {
                bottomView.setTranslationX(dragEdge == DragEdge.Left ? left - bottomView.getWidth() : left + bottomView.getWidth());
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (Math.abs(releasedChild.getLeft()) > getWidth() / 2 && listener != null) {
                listener.onSwipe(position);
            }
            dragHelper.settleCapturedViewAt(0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
