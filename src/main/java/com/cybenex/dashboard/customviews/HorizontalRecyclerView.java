/*
 * A pager-style RecyclerView from the omega library that can force its measured size to a fixed
 * aspect ratio. The ratio, an on/off flag and which side drives the size come from XML attributes
 * and can be changed later with the setters. onMeasure lets the parent measure first, then
 * rewrites the other dimension from the chosen side.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.res.StyleableIds;

import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

public class HorizontalRecyclerView extends OmegaPagerRecyclerView {

    public float aspectRatio;
    public boolean aspectRatioEnabled;

    public int dominantMeasurement;

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.AspectRatioImageView);
        // Attribute defaults are ratio 1, sizing disabled and dominant side 0 (width).
        aspectRatio = styledAttrs.getFloat(StyleableIds.AspectRatioImageView_aspectRatio, 1);
        aspectRatioEnabled = styledAttrs.getBoolean(StyleableIds.AspectRatioImageView_aspectRatioEnabled, false);
        dominantMeasurement = styledAttrs.getInt(StyleableIds.AspectRatioImageView_dominantMeasurement, 0);
        // Recycling the TypedArray returns it to the system after the values are copied into
        // fields.
        styledAttrs.recycle();

    }

    public float getAspectRatio()
    {
        return aspectRatio;
    }

    public boolean getAspectRatioEnabled()
    {
        return aspectRatioEnabled;
    }

    public int getDominantMeasurement()
    {
        return dominantMeasurement;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When disabled, the size the parent measured is kept unchanged.
        if (!aspectRatioEnabled) {
            return;
        }

        int newWidth;
        int newHeight;

        switch (dominantMeasurement) {
            case 0:
                // width
                newWidth = getMeasuredWidth();
                // The ratio multiplies the width: a width of 1000 with ratio 0.5 gives a height of
                // 500.
                newHeight = (int) (newWidth * aspectRatio);
                break;
            case 1:
                // height
                newHeight = getMeasuredHeight();
                // The ratio multiplies the height here too: a height of 300 with ratio 2 gives a
                // width of 600.
                newWidth = (int) (newHeight * aspectRatio);
                break;
            default:
                // Reached only if dominantMeasurement, a public field, was given a value other
                // than 0 or 1 without using the setter.
                throw new IllegalStateException(
                        "Unknown measurement with ID " + dominantMeasurement);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;

        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        // Does not request a layout, so the change applies at the next measure pass.
        this.aspectRatioEnabled = aspectRatioEnabled;
    }

    public void setDominantMeasurement(int dominantMeasurement) {
        // Only 0 (width drives) and 1 (height drives) are accepted. A layout is requested even
        // when aspect sizing is off.
        if (dominantMeasurement != 1 && dominantMeasurement != 0) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }
}
