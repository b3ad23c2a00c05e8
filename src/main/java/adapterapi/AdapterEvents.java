package adapterapi;

/**
 * Lifecycle of an adapter with swipeable rows: release() when the adapter is no longer used.
 */
public interface AdapterEvents {
    void release();
}
