package actions;

/**
 * Told when an action is taken on a profile item: the action (or attribute) id and the item it
 * was taken on.
 */
public interface ProfileActionListener {
    /**
     * The item is passed as Object, so each listener casts data to the type it expects for that
     * id.
     */
    void onProfileAction(int actionId, Object data);
}
