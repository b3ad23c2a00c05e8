/*
 * Draws a circular progress indicator with no XML attributes. The setters store a colour or a
 * clamped percent and invalidate. onDraw sizes a centred square from the view's smaller side,
 * strokes the outline, then fills a wedge over it.
 */
package com.cybenex.interactions.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An upload ring: an outline circle (stroke colour) filled as a pie up to the progress in percent
 * (tick colour).
 */
public class PieProgress extends View {

    private int progress;
    private int strokeColor = Color.GRAY;
    private int tickColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieProgress(Context context) {
        super(context);
    }

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setTickColor(int color) {
        tickColor = color;
        invalidate();
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 20f);
        // The stroke straddles the oval's edge, so shrinking by one stroke keeps it inside the
        // view: a 100 by 80 view gets stroke 4, size 76 and bounds from 12,2 to 88,78.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(strokeColor);
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tickColor);
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise; 25 percent gives 90
        // degrees, and useCenter true closes the arc into a pie slice.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, true, paint);
    }
}
