package com.cybenex.socialfeed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;
import callbacks.ContentCallbacks;

/**
 * Text shown collapsed to maxCollapsedLines (8 unless set in the layout) with an ellipsis. The
 * collapsed state is kept per list position in the caller's SparseBooleanArray, so a recycled row
 * shows the state its item had. Tapping a collapsed text asks the view-more listener to open the
 * item; without a listener the text expands in place.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_MAX_COLLAPSED_LINES = 8;

    private int maxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
    private SparseBooleanArray collapsedStatus;
    private int position;
    private boolean collapsed = true;
    private ContentCallbacks viewMoreListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ExpandableTextView);
            // A layout value replaces the default of 8; a view built in code keeps 8.
            maxCollapsedLines = typedArray.getInt(StyleableIds.ExpandableTextView_maxCollapsedLines, DEFAULT_MAX_COLLAPSED_LINES);
            typedArray.recycle();
        }
        // The end ellipsis is what isTruncated looks for on the last shown line.
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(v -> onTextClicked());
    }

    public void setViewMoreClickListener(ContentCallbacks listener) {
        this.viewMoreListener = listener;
    }

    /** Shows text with the collapsed state stored for position (collapsed when none is stored). */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // A missing array or missing entry means collapsed; this class only ever stores false,
        // after an expanding tap.
        collapsed = collapsedStatus == null || collapsedStatus.get(position, true);
        // Integer.MAX_VALUE lifts the line limit for an expanded item.
        setMaxLines(collapsed ? maxCollapsedLines : Integer.MAX_VALUE);
        setText(text);
    }

    private boolean isTruncated() {
        // False before the first layout pass, so a tap before layout does nothing.
        return getLayout() != null && getLineCount() > 0
                && getLayout().getEllipsisCount(getLineCount() - 1) > 0;
    }

    private void onTextClicked() {
        // Expanded or fully shown text ignores taps; there is no collapsing back.
        if (!collapsed || !isTruncated()) {
            return;
        }
        if (viewMoreListener != null) {
            // With a listener the text stays collapsed and nothing is stored.
            viewMoreListener.onViewMoreClick();
            return;
        }
        collapsed = false;
        if (collapsedStatus != null) {
            // Stored so the row shows expanded when it is bound again for this position.
            collapsedStatus.put(position, false);
        }
        setMaxLines(Integer.MAX_VALUE);
    }
}
