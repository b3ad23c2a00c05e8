package events;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import feed.ContentClickListener;

/**
 * The content-event listeners currently registered. Held weakly, so a screen that is gone without
 * unregistering is dropped.
 */
public class EventRegistry {

    /**
     * Weak keys: a listener that nothing else holds can be collected and then drops out of the
     * set.
     */
    private static final Set<ContentClickListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<ContentClickListener, Boolean>());

    public static synchronized void register(ContentClickListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(ContentClickListener listener) {
        // Removing a listener that is absent, or null, changes nothing.
        listeners.remove(listener);
    }
}
