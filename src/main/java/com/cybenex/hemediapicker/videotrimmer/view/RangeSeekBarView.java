/*
 * Keeps the two handle positions as percentages and turns them into x through xOf. xOf maps 0-100
 * onto the width that remains after reserving TorleVex.getFirstWidth on each side. onDraw shades
 * outside the range, draws lines along the top and bottom between the handles, and places the left
 * bitmap ending at its x and the right one starting at its x. Touch picks the nearer handle on
 * down, moves and clamps it on move, and on up or cancel sends end and then stop to each listener.
 */
package com.cybenex.hemediapicker.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.videotrim.OnRangeSeekListener;
import torlevex.TorleVex;

/**
 * A track with two crop handles (TorleVex markers, index 0 left and 1 right). Dragging a handle
 * reports its index and its place as a percentage (0-100) of the track to the listeners; the
 * handles cannot cross.
 */
public class RangeSeekBarView extends View {

    private final List<TorleVex> markers;
    private final List<OnRangeSeekListener> listeners = new ArrayList<>();
    private final Paint trackPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * Left and right handle positions, 0-100, starting at the full range. The move clamp keeps
     * percents[0] no greater than percents[1].
     */
    private final float[] percents = {0f, 100f};
    /**
     * Index of the handle being dragged, or -1 outside a gesture; move and up events that had no
     * down are refused by this check.
     */
    private int activeMarker = -1;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markers = TorleVex.createCropMarkers(context, getResources());
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStrokeWidth(4f);
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
    }

    public void addOnRangeSeekBarListener(OnRangeSeekListener listener) {
        listeners.add(listener);
    }

    public float getPercent(int index) {
        return percents[index];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the first marker's height plus vertical padding; resolveSize lets a
        // tighter parent limit override it.
        int height = TorleVex.getFirstHeight(markers) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackWidth() {
        // Reserves one marker width at each end. For example, a width of 500 with a marker width
        // of 20 gives a track of 460.
        return getWidth() - 2f * TorleVex.getFirstWidth(markers);
    }

    private float xOf(int index) {
        // With those numbers, 50% maps to 20 + 460 * 50 / 100 = 250.
        return TorleVex.getFirstWidth(markers) + trackWidth() * percents[index] / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = xOf(0);
        float right = xOf(1);
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        canvas.drawLine(left, getPaddingTop(), right, getPaddingTop(), trackPaint);
        canvas.drawLine(left, getHeight() - getPaddingBottom(), right, getHeight() - getPaddingBottom(), trackPaint);
        TorleVex first = markers.get(0);
        TorleVex second = markers.get(1);
        // The left bitmap sits just outside its x on the left and the right one just outside on
        // the right, so neither covers the selected range.
        canvas.drawBitmap(first.getBitmap(), left - first.getWidth(), getPaddingTop(), null);
        canvas.drawBitmap(second.getBitmap(), right, getPaddingTop(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left handle, so when both handles sit on the same spot, e.g. both
                // at 100, handle 0 is the one that moves.
                activeMarker = Math.abs(x - xOf(0)) <= Math.abs(x - xOf(1)) ? 0 : 1;
                for (OnRangeSeekListener l : listeners) l.onRangeSeekStart(this, activeMarker, percents[activeMarker]);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A track width of zero or less, from a view narrower than two markers, would
                // break the division below, so the move is dropped.
                if (activeMarker < 0 || trackWidth() <= 0) return false;
                // Example: x 250 with a marker width of 20 and a track of 460 gives (250 - 20) *
                // 100 / 460 = 50. An x of 10 gives a negative value, which the next line clamps to
                // 0.
                float percent = (x - TorleVex.getFirstWidth(markers)) * 100f / trackWidth();
                percent = Math.max(0f, Math.min(100f, percent));
                // A handle stops at the other one instead of passing it.
                if (activeMarker == 0) percent = Math.min(percent, percents[1]);
                else percent = Math.max(percent, percents[0]);
                percents[activeMarker] = percent;
                invalidate();
                for (OnRangeSeekListener l : listeners) l.onRangeSeekDrag(this, activeMarker, percent);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeMarker < 0) return false;
                for (OnRangeSeekListener l : listeners) {
                    // Each listener gets end and then stop, with the same index and final percent,
                    // before the next listener is called.
                    l.onRangeSeekEnd(this, activeMarker, percents[activeMarker]);
                    l.onRangeSeekStop(this, activeMarker, percents[activeMarker]);
                }
                // Reset so later moves without a new down are ignored.
                activeMarker = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
