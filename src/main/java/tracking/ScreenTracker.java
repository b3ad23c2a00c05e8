package tracking;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen the user is on (weakly, so a closed screen can go), for the submit and
 * refresh events meant for the current screen (TrackingListener).
 */
public class ScreenTracker {

    /**
     * Starts empty. The weak reference lets a closed screen be collected, after which nobody gets
     * the events.
     */
    private static WeakReference<TrackingListener> current = new WeakReference<>(null);

    public static void register(TrackingListener listener) {
        // Only one screen is held; this replaces any earlier one.
        current = new WeakReference<>(listener);
    }

    /**
     * Marks screen as the one the user is on; a screen that takes no tracking events stops
     * delivery to the previous one.
     */
    public static void trackScreen(Object screen) {
        current = new WeakReference<>(screen instanceof TrackingListener ? (TrackingListener) screen : null);
    }
}
