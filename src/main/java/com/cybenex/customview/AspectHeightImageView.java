package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height is derived from its width at a fixed 16:9 aspect, so the recognition
 * image and video tiles keep the same shape whatever picture they show.
 */
public class AspectHeightImageView extends AppCompatImageView {

    public AspectHeightImageView(Context context) {
        super(context);
    }

    public AspectHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width from super is kept; the height spec is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division: a width of 320 gives a height of 180, and 100 gives 56.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
