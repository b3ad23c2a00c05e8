/*
 * The three public fields come from XML attributes in the constructor and are read on every
 * measure pass; setAspectRatio asks for a new layout only while the ratio is in use.
 */
package com.cybenex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.StyleableIds;

/**
 * Image view sized by the AspectRatioImageView attributes: with aspectRatioEnabled, the dominant
 * side (0 width, 1 height) keeps its measured size and the other is that size times aspectRatio.
 */
public class AspectRatioImageView extends AppCompatImageView {

    public float aspectRatio;
    public boolean aspectRatioEnabled;
    public int dominantMeasurement;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AspectRatioImageView);
        aspectRatio = a.getFloat(StyleableIds.AspectRatioImageView_aspectRatio, 1f);
        aspectRatioEnabled = a.getBoolean(StyleableIds.AspectRatioImageView_aspectRatioEnabled, false);
        dominantMeasurement = a.getInt(StyleableIds.AspectRatioImageView_dominantMeasurement, 0);
        // Returns the TypedArray to the system pool; it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When disabled, the view keeps the size its super class measured.
        if (!aspectRatioEnabled) {
            return;
        }
        int width;
        int height;
        // Any value other than 1 treats width as dominant: width 300 with ratio 0.5 gives height
        // (int)(300 * 0.5) = 150.
        if (dominantMeasurement == 1) {
            height = getMeasuredHeight();
            width = (int) (height * aspectRatio);
        } else {
            width = getMeasuredWidth();
            height = (int) (width * aspectRatio);
        }
        // The derived side ignores the parent's measure spec, so it can exceed the space offered.
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }
}
