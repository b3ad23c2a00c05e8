package adapterapi;

/**
 * What an adapter with swipeable rows tells its AdapterDelegate: the id of the SwipeLayout in the
 * row at a position.
 */
public interface AdapterCallbacks {
    /**
     * AdapterDelegate tracks only a SwipeLayout under this id; a view of another type, or none, is
     * skipped.
     */
    int getSwipeViewId(int position);
}
