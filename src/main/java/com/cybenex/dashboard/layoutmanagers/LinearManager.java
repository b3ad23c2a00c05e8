package com.cybenex.dashboard.layoutmanagers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager for the home menu strip.
 */
public class LinearManager extends LinearLayoutManager {

    /**
     * Orientation and reverseLayout pass straight through; nothing else is changed.
     */
    public LinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
