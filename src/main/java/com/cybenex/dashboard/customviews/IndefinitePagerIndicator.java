/*
 * Draws a centred row of small circles, one per adapter item of the list passed to
 * attachToRecyclerView, with the dot at the tracked index dark grey and the rest light grey. A
 * scroll listener on that list moves the index and calls invalidate, and onDraw reads the item
 * count again on every pass.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots under a horizontal pager: one dot per page, the shown page's dot highlighted.
 * It follows the pager it is attached to.
 */
public class IndefinitePagerIndicator extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    /**
     * Index of the highlighted dot; it starts at 0 and keeps its last value until a scroll reports
     * a new position.
     */
    private int selected;

    public IndefinitePagerIndicator(Context context) {
        this(context, null);
    }

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    // Only a fully visible item counts, so mid-swipe, with two pages partly shown,
                    // this gives NO_POSITION and the old highlight stays.
                    int position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        selected = position;
                        invalidate();
                    }
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count is 0 before a list with an adapter is attached, and a single page also draws
        // nothing.
        int count = recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        if (count <= 1) {
            return;
        }
        // Sizes scale with density: at density 2 the radius is 6px and centres sit 18px apart;
        // with 5 items in a 200px view, start = (200 - 72) / 2 = 64, giving centres 64, 82, 100,
        // 118 and 136 around the middle at 100.
        float radius = getResources().getDisplayMetrics().density * 3;
        float gap = radius * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * gap, y, radius, dotPaint);
        }
    }
}
