package app.listener;

/** A long press or selection change on a list item, with two int arguments set by the caller. */
public interface ItemLongClickListener {
    /**
     * The meaning of first and second is fixed by each caller.
     */
    void onItemLongClick(int first, int second);
}
