package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import preferences.AppPreferences;

/**
 * Follows when the app is in use: once started it watches the app's activities, stores the time
 * the app was last seen whenever it goes to the background, and marks a new app open (tracked
 * as "app-open" by the dashboard) when it comes back.
 */
public class Tracker implements Application.ActivityLifecycleCallbacks {

    private static Tracker instance;

    private final Application application;
    private boolean started;
    private boolean wentToBackground;
    private int startedActivities;

    private Tracker(Application application) {
        this.application = application;
    }

    /** Drops the tracker of an earlier start so the next getInstance begins afresh. */
    public static synchronized void init() {
        // Callbacks are registered only by start, so they are removed only when it ran.
        if (instance != null && instance.started) {
            instance.application.unregisterActivityLifecycleCallbacks(instance);
        }
        instance = null;
    }

    /**
     * The application of the first call is kept; later arguments are ignored until init.
     */
    public static synchronized Tracker getInstance(Application application) {
        if (instance == null) {
            instance = new Tracker(application);
        }
        return instance;
    }

    public void start() {
        // Repeat calls do nothing; registering twice would count each activity twice.
        if (!started) {
            started = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first activity start after the app went to the background marks a new open. The very
        // first start does not, since wentToBackground begins false.
        if (startedActivities++ == 0 && wentToBackground) {
            wentToBackground = false;
            AppPreferences.setAppOpened(application, true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), and the app counts as
        // backgrounded. The guard keeps the count from going below zero.
        if (startedActivities > 0 && --startedActivities == 0) {
            wentToBackground = true;
            AppPreferences.saveLastSeen(application);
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
