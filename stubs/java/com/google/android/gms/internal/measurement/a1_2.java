// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the task that asks the observer's tracker for what to save in an activity's state.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import app.analytics.ActivityLifecycleObserver;
import app.analytics.BundleFuture;

public final class a1_2 implements Runnable {
    private final ActivityLifecycleObserver observer;
    private final Activity activity;
    private final BundleFuture future;

    public a1_2(ActivityLifecycleObserver observer, Activity activity, BundleFuture future) {
        this.observer = observer;
        this.activity = activity;
        this.future = future;
    }

    @Override
    public void run() {
        observer.tracker.record("saved", activity);
        future.set(observer.tracker.savedState);
    }
}
