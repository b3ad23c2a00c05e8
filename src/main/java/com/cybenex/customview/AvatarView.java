package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round user picture of a chat member row (loaded by ImageLoader.loadAvatar).
 */
public class AvatarView extends AppCompatImageView {

    /**
     * Adds no drawing or measuring of its own; the constructors only let layouts and code create
     * it.
     */
    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
