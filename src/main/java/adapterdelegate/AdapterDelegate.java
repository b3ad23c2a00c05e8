package adapterdelegate;

import android.view.View;

import com.cybenex.notifications.swipelist.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

import adapterapi.AdapterCallbacks;

/**
 * Keeps track of the swipe layouts of an adapter's rows so that they can all be closed at once
 * (a tap on one row closes the others).
 */
public class AdapterDelegate {

    private final AdapterCallbacks callbacks;
    /**
     * This is a set, so a recycled row's layout is held once however often it is rebound. Layouts
     * stay in it until release().
     */
    private final Set<SwipeLayout> layouts = new HashSet<>();

    public AdapterDelegate(AdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Registers the row's swipe layout (found by the adapter's swipe view id) for this position. */
    public void bind(View itemView, int position) {
        View view = itemView.findViewById(callbacks.getSwipeViewId(position));
        if (view instanceof SwipeLayout) {
            SwipeLayout layout = (SwipeLayout) view;
            // The position is set on every bind because a recycled layout may now stand at another
            // position.
            layout.setPosition(position);
            layouts.add(layout);
        }
    }

    public void closeAll() {
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }

    /**
     * This only drops the references; it does not close the layouts first.
     */
    public void release() {
        layouts.clear();
    }
}
