package app.recycler;

/**
 * Told by an EndlessScrollListener when the list reaches its last row or comes back to its first.
 */
public interface EndlessScrollCallbacks {

    /**
     * Runs on every downward scroll step while the last row is on screen, so it can repeat within
     * one gesture.
     */
    void onReachedBottom();

    /**
     * Runs once each time the first row comes back on screen.
     */
    void onReachedTop();
}
