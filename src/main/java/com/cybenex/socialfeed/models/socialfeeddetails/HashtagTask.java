/*
 * Delivers a hashtag tap to the span's activity, treated as an OnMentionClickListener, and acts
 * only for MODE_HASHTAG.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.util.Utilities;

import app.links.OnMentionClickListener;

import app.util.AppExecutors;

public class HashtagTask implements AppExecutors.TaskCallback {

    private final HashtagSpan span;

    public HashtagTask(HashtagSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        // Any exception is logged and the tap then does nothing, including a failed cast when the
        // activity does not implement the listener.
        try {
            if (span.mode == LinkMode.MODE_HASHTAG) {
                ((OnMentionClickListener) span.activity).onMentionClicked(span.mode, span.text, span.model);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
