package callbacks;

/** A row asks to open its item in full (the "view more" link or the row itself was tapped). */
public interface ContentCallbacks {

    /**
     * No arguments are passed; the implementer knows which item it belongs to.
     */
    void onViewMoreClick();
}
