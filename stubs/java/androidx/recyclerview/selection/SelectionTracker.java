// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members the app calls.
package androidx.recyclerview.selection;

/** Keeps the set of selected keys of a RecyclerView. */
public abstract class SelectionTracker<K> {

    public abstract boolean isSelected(K key);

    public abstract Selection<K> getSelection();

    public abstract boolean hasSelection();

    public abstract boolean select(K key);

    public abstract boolean deselect(K key);

    public abstract boolean clearSelection();
}
