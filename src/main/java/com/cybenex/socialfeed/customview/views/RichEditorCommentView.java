package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The comment box: a RichEditorView whose layout holds the comment input (ViewIds.etComment) and
 * the send button (ViewIds.ivSend).
 */
public class RichEditorCommentView extends RichEditorView {

    /**
     * Adds no behaviour to RichEditorView; both constructors only pass their arguments through.
     */
    public RichEditorCommentView(Context context) {
        super(context);
    }

    public RichEditorCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
