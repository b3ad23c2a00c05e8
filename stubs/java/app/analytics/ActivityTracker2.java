// STAND-IN: Play Services measurement's activity tracker (not served by any registry). The real one
// hands lifecycle events to the measurement service; this one runs the dispatched tasks in order on
// its own worker thread and keeps the events they report. Only the members app/analytics and the
// tasks it dispatches call are here.
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActivityTracker2 {
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** "created MainActivity", "resumed MainActivity" ... in the order the tasks ran. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** What the tracker saves for an activity's state, if anything. */
    public volatile Bundle savedState;

    public static void dispatch(ActivityTracker2 tracker, Runnable task) {
        tracker.worker.execute(task);
    }

    public void record(String event, Activity activity) {
        events.add(event + " " + activity.getClass().getSimpleName());
    }
}
