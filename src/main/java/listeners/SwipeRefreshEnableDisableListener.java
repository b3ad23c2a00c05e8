package listeners;

/**
 * Told when a horizontal pager inside a pull-to-refresh list starts or stops a drag, so the
 * list can turn pull-to-refresh off while the pager is being swiped.
 */
public interface SwipeRefreshEnableDisableListener {
    void setSwipeRefreshEnabled(boolean enabled);
}
