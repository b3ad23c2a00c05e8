package app.recycler;

/**
 * Told which way the user scrolls a list.
 */
public interface ScrollDirectionListener {

    /**
     * Called on each upward scroll step, so repeatedly during one gesture.
     */
    void onScrollUp();

    void onScrollDown();
}
