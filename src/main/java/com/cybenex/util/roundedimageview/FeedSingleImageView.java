package com.cybenex.util.roundedimageview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import listeners.MediaLoader;

/**
 * The image of a single-media feed card, created at the size the card computed for the media. It
 * asks its MediaLoader to load the media once it is attached to a window.
 */
public class FeedSingleImageView extends AppCompatImageView {

    /**
     * May be null, and then attaching loads nothing.
     */
    private final MediaLoader loader;
    private final int fixedWidth;
    private final int fixedHeight;

    public FeedSingleImageView(Context context, MediaLoader loader, int width, int height) {
        super(context);
        this.loader = loader;
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is detached and attached again asks for its media
        // again.
        if (loader != null) {
            loader.loadMedia();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive to override. The fixed size then ignores the parent's
        // constraints.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
