/*
 * Forwards each Activity lifecycle callback to the stored ActivityTracker2. Each callback builds
 * an object that captures this observer and the callback's arguments, then passes it to the static
 * ActivityTracker2.dispatch. The save-instance-state callback is the only one that gets data back:
 * it also passes a BundleFuture, then blocks the calling thread until it can read a result from
 * that future.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.a1_2;
import com.google.android.gms.internal.measurement.b1_2;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.internal.measurement.x0_2;
import com.google.android.gms.internal.measurement.y0_2;
import com.google.android.gms.internal.measurement.z0_2;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Target of every dispatch; set once in the constructor and shared by all seven callbacks.
     */
    public final ActivityTracker2 tracker;

    public ActivityLifecycleObserver(ActivityTracker2 tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle state) {
        ActivityTracker2.dispatch(tracker, new v0_2(this, state, activity));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityTracker2.dispatch(tracker, new b1_2(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ActivityTracker2.dispatch(tracker, new y0_2(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityTracker2.dispatch(tracker, new x0_2(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {
        // Created before dispatch so the dispatched object can fill it while this thread waits on
        // it below.
        BundleFuture future = new BundleFuture();
        ActivityTracker2.dispatch(tracker, new a1_2(this, activity, future));
        // Called with a bound of 50. A null result leaves state unchanged; otherwise every entry
        // is merged into state, overwriting keys already present.
        Bundle result = future.get(50L);
        if (result != null) {
            state.putAll(result);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityTracker2.dispatch(tracker, new w0_2(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityTracker2.dispatch(tracker, new z0_2(this, activity));
    }
}
