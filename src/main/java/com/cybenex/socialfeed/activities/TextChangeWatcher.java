/*
 * Debounces editor changes for the post screen: each change schedules a character count update 300
 * ms later on a Timer thread and a URL check one second later on a Handler. No earlier run is
 * cancelled; PostFeedActivityNew's own checks deduplicate URL requests.
 */
package com.cybenex.socialfeed.activities;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

public class TextChangeWatcher implements TextWatcher {
    public final PostFeedActivityNew activity;
    /**
     * A daemon timer, so its thread does not keep the process alive.
     */
    private final Timer timer = new Timer(true);

    public TextChangeWatcher(PostFeedActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        timer.schedule(new TimerTextTask(this, s), 300);
        new Handler().postDelayed(new UrlDetectRunnable(this, s), 1000);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
