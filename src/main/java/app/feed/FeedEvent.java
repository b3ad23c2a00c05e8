package app.feed;

/** The feed's sticky sort header was tapped: the host shows its sort choices. */
public interface FeedEvent {

    /**
     * Carries no arguments, so the host must know the current sort choices on its own.
     */
    void onHeaderClick();
}
