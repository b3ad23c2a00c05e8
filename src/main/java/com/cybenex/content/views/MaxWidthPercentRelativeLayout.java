/*
 * Caps the measured width of a RelativeLayout at a percentage of the screen width. The constructor
 * stores the context and reads the maxWidthPercentage attribute. onMeasure then shrinks the width
 * spec whenever the parent offers more than that cap.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.res.StyleIds;
import app.res.StyleableIds;

import com.cybenex.util.Utilities;

import java.util.Objects;

public  class MaxWidthPercentRelativeLayout extends RelativeLayout {

    public Context context;


    public int maxWidthPercentage;

    public MaxWidthPercentRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);
        applyAttributes(attributeSet);
    }

    private void setContext(Context context) throws NullPointerException {
        Objects.requireNonNull(context);
        try {
            this.context = context;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            try {
                TypedArray attributes = context.obtainStyledAttributes(
                        attrs,
                        StyleableIds.MaxWidthPercentRelativeLayout, 0,
                        StyleIds.Style_Base_Body_Margin);

                try {
                    // Defaults to 100 when the attribute is absent; with a null AttributeSet the
                    // field stays 0, and onMeasure then applies no cap.
                    maxWidthPercentage = attributes.getInt(StyleableIds.MaxWidthPercentRelativeLayout_maxWidthPercentage, 100);
                } finally {
                    attributes.recycle();
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example: a 1080-pixel screen at 80 gives 864, so an offer of 1000 is cut to 864 in the
        // same mode, while an offer of 700 passes through unchanged.
        int maxWidth = Utilities.getScreenWidth() * maxWidthPercentage / 100;

        if (maxWidth > 0 && maxWidth < originalWidth) {
            int originalWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, originalWidthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
