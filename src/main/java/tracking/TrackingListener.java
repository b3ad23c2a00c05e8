package tracking;

/**
 * A screen that ScreenTracker follows: told when a submission from it succeeded and when its
 * refresh finished.
 */
public interface TrackingListener {
    /**
     * Empty defaults let a screen take only the events it needs.
     */
    default void onSubmitSuccess(int id) {
    }

    default void onRefreshComplete() {
    }
}
