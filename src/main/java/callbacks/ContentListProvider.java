package callbacks;

/**
 * Receives the actions of a list row (open, like update, share, profile, calendar, error ...) as
 * an action code, the object it concerns and the row position. Each list host decides what the
 * codes mean for its screen.
 */
public interface ContentListProvider {

    /**
     * item is typed Object, so each host casts it according to the action code.
     */
    void onItemClick(int action, Object item, int position);

    /** The list finished loading its rows; hosts that need no notice ignore it. */
    default void onLoadFinish() {
    }
}
