package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;

import callbacks.ContentCallbacks;

/**
 * A description shown collapsed (with an ellipsis) whose "read more" tap is handed to a listener
 * instead of expanding in place, e.g. a survey card opening its survey.
 */
public class ReadMoreTextView extends ExpandableTextView {

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a listener a tap expands the text in place instead.
     */
    public void setReadMoreOnClickListener(ContentCallbacks listener) {
        setViewMoreClickListener(listener);
    }

    /** Shows the text collapsed; a tap on the truncated text calls the read-more listener. */
    public void setTextWithReadMore(CharSequence text) {
        // No status array, so every call shows the text collapsed again and an expansion is not
        // remembered.
        setText(text, null, 0);
    }
}
