package com.cybenex.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Tells whether the app is in the foreground: foregroundEvents holds the current state (true
 * while a screen of the app is started) and emits each change. Screens subscribe to reload what
 * may have changed while the app was away.
 */
public final class LifeCycleObserver implements Application.ActivityLifecycleCallbacks {

    /** The app is on screen when the first subscriber asks, so the stream starts with true. */
    public static final BehaviorSubject<Boolean> foregroundEvents = BehaviorSubject.createDefault(true);

    /** The screens seen starting since register; one that was already started is not counted. */
    private static final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Read and written only inside the synchronized register(), so concurrent calls add one
     * callback at most.
     */
    private static boolean registered;

    private LifeCycleObserver() {
    }

    /** Starts following the app's screens; later calls do nothing. */
    public static synchronized void register(Application application) {
        if (!registered && application != null) {
            registered = true;
            // One callbacks object is registered, and all its state is static, so a second
            // instance would share that state.
            application.registerActivityLifecycleCallbacks(new LifeCycleObserver());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // add() is false for a screen already counted, so a repeated start never re-emits. true is
        // emitted only on the change from no counted screens to one, and only when the current
        // value is not already true. That keeps the first start from repeating the default.
        if (startedActivities.add(activity) && startedActivities.size() == 1 && !Boolean.TRUE.equals(foregroundEvents.getValue())) {
            foregroundEvents.onNext(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A screen started before register() is not in the set, so its stop is ignored. false is
        // emitted only when the last counted screen stops.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            foregroundEvents.onNext(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
