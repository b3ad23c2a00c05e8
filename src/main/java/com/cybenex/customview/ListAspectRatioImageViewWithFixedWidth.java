package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import images.BitmapUtils;

/**
 * Image view for list rows and detail headers: it takes the width its parent gives it and a
 * height from the image's aspect ratio (16:9 until one is set), at most BitmapUtils.getMaxHeight.
 */
public class ListAspectRatioImageViewWithFixedWidth extends AppCompatImageView {

    public Double aspectRatio = null;

    public ListAspectRatioImageViewWithFixedWidth(Context context) {
        super(context);
    }

    public ListAspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = (aspectRatio == null || aspectRatio == 0) ? width * 9 / 16 : (int) (width / aspectRatio);
        height = Math.min(height, (int) BitmapUtils.getMaxHeight(width));
        setMeasuredDimension(width, height);
    }

    /** Triggers a new layout so the height follows the new ratio. */
    public void setAspectRatio(Double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}
