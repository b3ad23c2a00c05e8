/*
 * An image view whose width is a fraction of the device width and whose height follows an aspect
 * ratio, with a 16:9 default, capped at BitmapUtils.getMaxHeight for that width.
 */
package com.cybenex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cybenex.util.Utilities;

import images.BitmapUtils;

import app.res.StyleableIds;

/**
 * custom view for displaying image with dynamic view based on fixed width
 *
 */
public class WishImageViewWithFixedWidth extends AppCompatImageView {

  /**
   * Read from width_percent; it defaults to 1, which is the full device width.
   */
  public float widthPercent;
  /**
   * Null or 0 falls back to 16:9 in onMeasure.
   */
  public Double aspectRatio = null;
  public Context context;

  public WishImageViewWithFixedWidth(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WishImageViewWithFixedWidth(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * defStyleRes is accepted but not passed to super.
   */
  public WishImageViewWithFixedWidth(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);

    this.context = context;

    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RelativeLayoutWithDynamicWidth);

    widthPercent = a.getFloat(StyleableIds.RelativeLayoutWithDynamicWidth_width_percent, 1);

    a.getInt(StyleableIds.RelativeLayoutWithDynamicWidth_deductMargin, 0);

    a.recycle();
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int devicewidth = Utilities.getWidth(context);
    // Example: a 1000px device width with widthPercent 0.5 gives 500.
    int wdth = (int) (devicewidth * widthPercent);

    int height;
    if (aspectRatio == null || aspectRatio == 0) {
      // 500 * 9 / 16 gives 281 with integer division; a ratio of 2.0 in the other branch gives
      // 250.
      height = wdth * 9 / 16;
    } else {
      height = (int) ((double) wdth / aspectRatio);
    }
    this.setScaleType(ScaleType.FIT_CENTER);

    double maxHeight = BitmapUtils.getMaxHeight(wdth);
    // The height is cut down to the maximum returned for this width.
    height = (height > (int) maxHeight) ? (int) maxHeight : height;

    this.setMeasuredDimension(wdth, height);
  }

  public void setAspectRatio(Double aspectRatio) {
    this.aspectRatio = aspectRatio;
    // requestLayout makes onMeasure recompute the height with the new ratio.
    this.requestLayout();

  }

}
