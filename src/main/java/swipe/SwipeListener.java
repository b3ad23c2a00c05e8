package swipe;

/**
 * Told when a list row was swiped away (NotificationsFragment deletes that notification).
 */
public interface SwipeListener {
    /**
     * position is the index of the swiped row in its list.
     */
    void onSwipe(int position);
}
