package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view as wide as its parent allows, with its height following the picture's aspect ratio
 * (width / height): 16:9 until a ratio is set, and never taller than its width, so a portrait
 * photo does not fill the whole feed card.
 */
public class AspectRatioImageWithMaxHeight extends AppCompatImageView {

    public Double aspectRatio = null;

    public AspectRatioImageWithMaxHeight(Context context) {
        super(context);
    }

    public AspectRatioImageWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Triggers a new layout so the height is recomputed from the new ratio. */
    public void setAspectRatio(Double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height;
        // A null, zero or negative ratio falls back to 16:9. For example, 400 wide gives 225.
        if (aspectRatio == null || aspectRatio <= 0) {
            height = width * 9 / 16;
        } else {
            height = (int) (width / aspectRatio);
        }
        // Capped at the width: a ratio of 0.5 on 400 px would give 800, shown as 400.
        setMeasuredDimension(width, Math.min(height, width));
    }
}
