// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the task that reports an activity's "resumed" lifecycle event to the observer's tracker.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import app.analytics.ActivityLifecycleObserver;

public final class x0_2 implements Runnable {
    private final ActivityLifecycleObserver observer;
    private final Activity activity;

    public x0_2(ActivityLifecycleObserver observer, Activity activity) {
        this.observer = observer;
        this.activity = activity;
    }

    @Override
    public void run() {
        observer.tracker.record("resumed", activity);
    }
}
