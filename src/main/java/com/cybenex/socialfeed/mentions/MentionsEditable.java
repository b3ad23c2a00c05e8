/*
 * A SpannableStringBuilder that can list its MentionSpans.
 */
package com.cybenex.socialfeed.mentions;

import android.text.SpannableStringBuilder;

/**
 * Editable text that may hold MentionSpans.
 */
public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /**
     * Every MentionSpan over the whole text, in the order getSpans returns them.
     */
    public MentionSpan[] getMentionSpans() {
        return getSpans(0, length(), MentionSpan.class);
    }
}
