/*
 * TimerTask run on the watcher's Timer thread that passes the captured text to the UI thread
 * through UiTextRunnable.
 */
package com.cybenex.socialfeed.activities;

import java.util.TimerTask;

public class TimerTextTask extends TimerTask {
    public final TextChangeWatcher watcher;
    public final CharSequence text;

    public TimerTextTask(TextChangeWatcher watcher, CharSequence s) {
        this.watcher = watcher;
        this.text = s;
    }

    @Override
    public void run() {
        watcher.activity.runOnUiThread(new UiTextRunnable(this));
    }
}
