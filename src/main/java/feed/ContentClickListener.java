package feed;

/**
 * A screen that receives content events through events.EventRegistry; onUnregister is where it
 * takes itself off the registry again.
 */
public interface ContentClickListener {
    /**
     * Implementations take themselves off with EventRegistry.unregister(this).
     */
    void onUnregister();
}
