package com.cybenex.hemediapicker.album.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A spinner whose colour is set from code to match the picker's widget. */
public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context) {
        super(context);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints only the indeterminate drawable, so the spinner changes colour but a determinate bar
     * would not.
     */
    public void setColorFilter(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
