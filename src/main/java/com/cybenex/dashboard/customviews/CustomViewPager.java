/*
 * ViewPager that keeps neighbouring pages visible in its side padding and acts as its own page
 * transformer. The transformer gives each page inner padding, enlarges the centred page and, when
 * fading is on, lowers the alpha of pages moving away. Its height is fixed to the first height
 * measured for its first child. It also stores aspect-ratio settings read from the
 * AspectRatioImageView attributes and exposes them through getters and setters. setPageMargin
 * changes the same margin the transformer and the padding use.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.res.StyleableIds;

/**
 * ViewPager that shows the neighbouring pages beside a padded current page
 * and scales (and optionally fades) pages while they scroll.
 */

public class CustomViewPager extends ViewPager implements ViewPager.PageTransformer {
    /**
     * Scroll position of the centred page, recorded from the first position between 0 and 1 that
     * the transformer sees. The side padding shifts positions, so the centred page does not report
     * 0. Once set to a nonzero value it is never recalculated.
     */
    private float baseOffset = 0f;
    private boolean animationEnabled = true;//false disables the scale animation
    private boolean fadeEnabled = false;
    /**
     * Alpha given to pages a full page or more away when fading is on. It is also the lowest alpha
     * allowed for pages in between.
     */
    private float fadeFactor = 0.8f;
    private int pageMargin;
    private float aspectRatio;
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;
    private int widthMeasureSpec;
    /**
     * 0 means not yet measured. The first nonzero height measured is kept for the pager's
     * lifetime.
     */
    private int maxChildHeight=0;



    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off clipping lets pages draw into the padding, which is what makes the
        // neighbouring pages visible.
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, this);
        // Keeps three pages on each side attached, so the visible neighbours are already laid out
        // before they scroll in.
        setOffscreenPageLimit(3);

        // 40 dp of padding on each side. At density 3 that is 120 px.
        pageMargin = dpToPixels(context.getResources(), 40);
        setPadding(pageMargin, 0, pageMargin, 0);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.AspectRatioImageView);
        aspectRatio = attributes.getFloat(StyleableIds.AspectRatioImageView_aspectRatio, 1.0f);
        aspectRatioEnabled = attributes.getBoolean(StyleableIds.AspectRatioImageView_aspectRatioEnabled, false);
        dominantMeasurement = attributes.getInt(StyleableIds.AspectRatioImageView_dominantMeasurement, 0);
        attributes.recycle();
    }

    public int dpToPixels(Resources resource, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    @Override
    public void transformPage(View page, float position) {
        if (pageMargin > 0 && animationEnabled) {
            // Insets the page content inside its slot. With a 120 px margin that is 60 px on each
            // side and 40 px at top and bottom.
            page.setPadding(pageMargin / 2, pageMargin / 3, pageMargin / 2, pageMargin / 3);
            if (baseOffset == 0f && position > 0 && position < 1) {
                baseOffset = position;
            }
            // Distance from the centred page: 0 for the centred page, with ±1 a full page away.
            float offset = (position - baseOffset);
            float absOffset = Math.abs(offset);

            if (offset <= -1f || offset >= 1f) {
                if (fadeEnabled) {
                    page.setAlpha(fadeFactor);
                }

            } else if (offset == 0) {

                // The centred page grows by baseOffset. With a baseOffset of 0.1 it is drawn at
                // 110%.
                page.setScaleX(1 + baseOffset);
                page.setScaleY(1 + baseOffset);
                page.setAlpha(1f);

            } else {

                // The scale falls linearly toward 1 as the page moves away. With a baseOffset of
                // 0.1 and an offset of 0.5 the scale is 1.05, and with fading on the alpha is
                // max(0.8, 0.5) = 0.8.
                page.setScaleX(1 + baseOffset * (1 - absOffset));
                page.setScaleY(1 + baseOffset * (1 - absOffset));
                if (fadeEnabled) {
                    page.setAlpha(Math.max(fadeFactor, (1 - absOffset)));
                }
            }
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean getAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            View view = getChildAt(0);
            if (view != null) {
                view.measure(widthMeasureSpec, heightMeasureSpec);
                this.widthMeasureSpec = widthMeasureSpec;
                // Because of the zero check, only the first measurement counts. A later, taller
                // child does not raise the height.
                if (view.getMeasuredHeight() > maxChildHeight && maxChildHeight==0) {
                    maxChildHeight = view.getMeasuredHeight();
                }
                super.onMeasure(this.widthMeasureSpec,MeasureSpec.makeMeasureSpec(maxChildHeight,MeasureSpec.EXACTLY));
            }
         } catch (Exception ex) {
            // Exceptions are only printed, so a failed measure leaves whatever size the first
            // super call set.
            ex.printStackTrace();
        }

    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
    }

    public void setDominantMeasurement(int measurement) {
        // Only 0 and 1 are accepted. Any other value throws IllegalArgumentException and leaves
        // the current value unchanged.
        if (measurement == 0 || measurement == 1) {
            dominantMeasurement = measurement;
            requestLayout();
        } else {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = fadeFactor;
    }

    /**
     * The value sets the side padding and the transformer's padding. The gap ViewPager itself
     * leaves between pages is always 5 px, whatever value is passed.
     */
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        super.setPageMargin(5);
        setPadding(this.pageMargin, 0, this.pageMargin, 0);
    }
}
