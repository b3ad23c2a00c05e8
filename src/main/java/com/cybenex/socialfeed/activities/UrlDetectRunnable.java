/*
 * Runs on the Handler one second after a change and checks the captured text for a link to
 * preview, sending any failure to the activity's error logging.
 */
package com.cybenex.socialfeed.activities;

public class UrlDetectRunnable implements Runnable {
    public final TextChangeWatcher watcher;
    public final CharSequence text;

    public UrlDetectRunnable(TextChangeWatcher watcher, CharSequence s) {
        this.watcher = watcher;
        this.text = s;
    }

    @Override
    public void run() {
        try {
            watcher.activity.detectUrlInText(text.toString());
        } catch (Exception e) {
            PostFeedActivityNew.reportError(watcher.activity, e);
        }
    }
}
