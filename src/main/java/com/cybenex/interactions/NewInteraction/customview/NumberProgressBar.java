/*
 * Draws a horizontal progress bar whose filled part is progress/max of the width between the
 * paddings. Each setter stores a value and calls invalidate, so onDraw repaints with the new
 * state. setMax and setProgress keep max positive and progress within 0..max, which onDraw's
 * divisions depend on. When the text is visible, onDraw writes the whole percentage at the end of
 * the filled part and starts the unfilled part after it.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat step bar: the reached part (progress/max) and the rest drawn side by side, each with its
 * own colour and height, with the percentage as text between them when the text is visible.
 */
public class NumberProgressBar extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private int max = 100;
    private int progress;
    private int reachedBarColor = Color.rgb(66, 145, 241);
    private int unreachedBarColor = Color.rgb(204, 204, 204);
    private float reachedBarHeight = 4f;
    private float unreachedBarHeight = 2f;
    private boolean textVisible = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public void setUnreachedBarColor(int color) {
        unreachedBarColor = color;
        invalidate();
    }

    public void setReachedBarHeight(float height) {
        reachedBarHeight = height;
        invalidate();
    }

    public void setUnreachedBarHeight(float height) {
        unreachedBarHeight = height;
        invalidate();
    }

    public void setMax(int max) {
        // Non-positive values are ignored, so onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 10, setProgress(12) stores 10 and setProgress(-3) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Example: a width of 200 after paddings, a left padding of 10 and progress 3 of 10 give a
        // reachedEnd of 70.
        float reachedEnd = getPaddingLeft() + width * progress / max;
        float unreachedStart = reachedEnd;
        if (textVisible) {
            // Integer division rounds down: progress 1 of 3 shows 33%.
            String text = (progress * 100 / max) + "%";
            paint.setColor(reachedBarColor);
            // The text height follows the view height: it is half of it.
            paint.setTextSize(centerY);
            float textWidth = paint.measureText(text);
            // Subtracting half of ascent plus descent centres the text vertically on centerY.
            canvas.drawText(text, reachedEnd, centerY - (paint.descent() + paint.ascent()) / 2, paint);
            unreachedStart = reachedEnd + textWidth;
        }
        paint.setColor(reachedBarColor);
        canvas.drawRect(getPaddingLeft(), centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, paint);
        // Skipped when the filled part or the text already reaches the right edge, as at 100%.
        if (unreachedStart < getPaddingLeft() + width) {
            paint.setColor(unreachedBarColor);
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, getPaddingLeft() + width, centerY + unreachedBarHeight / 2, paint);
        }
    }
}
