/*
 * Runs on the UI thread and updates the character counter from the captured text, sending any
 * failure to reportError.
 */
package com.cybenex.socialfeed.activities;

public class UiTextRunnable implements Runnable {
    public final TimerTextTask task;

    public UiTextRunnable(TimerTextTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.watcher.activity.updateCharCount(task.text.toString());
        } catch (Exception e) {
            PostFeedActivityNew.reportError(task.watcher.activity, e);
        }
    }
}
