package com.cybenex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cybenex.util.Utilities;

import app.res.StyleableIds;

/**
 * Image view whose width is a fixed share of the device width (width_percent, 1 by default) and
 * whose height follows the image's aspect ratio (width / height), 16:9 until one is set.
 */
public class AspectRatioImageViewWithFixedWidth extends AppCompatImageView {

    public float widthPercent;
    public Double aspectRatio = null;

    public AspectRatioImageViewWithFixedWidth(Context context) {
        this(context, null);
    }

    public AspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the RelativeLayoutWithDynamicWidth attributes, not its own, so it uses that
        // layout's width_percent.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RelativeLayoutWithDynamicWidth);
        widthPercent = a.getFloat(StyleableIds.RelativeLayoutWithDynamicWidth_width_percent, 1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Based on the device width, not the parent's spec. For example, 1080 px at 0.5 gives 540
        // whatever room the parent offers.
        int width = (int) (Utilities.getWidth(getContext()) * widthPercent);
        // Ratio is width / height. 540 at ratio 1.5 gives 360; with no ratio or 0, 540 * 9 / 16
        // gives 303.
        int height = (aspectRatio == null || aspectRatio == 0) ? width * 9 / 16 : (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }

    /** Triggers a new layout so the height follows the new ratio. */
    public void setAspectRatio(Double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}
