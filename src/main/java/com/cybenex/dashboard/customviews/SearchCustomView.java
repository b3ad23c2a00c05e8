/*
 * A SearchView that, in both constructors, takes the toolbar background color from ThemeHelper and
 * asks for input focus as soon as it is created.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import app.theme.ThemeHelper;

public class SearchCustomView extends SearchView {

    public SearchCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SearchCustomView(Context context, AttributeSet attrs) {
        // Uses the default search view style.
        super(context, attrs);
        initView();
    }

    public final void initView() {
        setBackgroundColor(ThemeHelper.getToolbarBackgroundColor(getContext()));
        // Focus is requested during construction, before the view is attached to a window.
        requestFocus();
    }

}
