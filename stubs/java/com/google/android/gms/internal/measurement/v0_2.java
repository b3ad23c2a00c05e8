// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the task that reports an activity's "created" lifecycle event to the observer's tracker.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.os.Bundle;
import app.analytics.ActivityLifecycleObserver;

public final class v0_2 implements Runnable {
    private final ActivityLifecycleObserver observer;
    private final Activity activity;

    public v0_2(ActivityLifecycleObserver observer, Bundle state, Activity activity) {
        this.observer = observer;
        this.activity = activity;
    }

    @Override
    public void run() {
        observer.tracker.record("created", activity);
    }
}
