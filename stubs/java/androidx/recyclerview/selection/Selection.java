// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members the app calls.
package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** The selected keys, in selection order. */
public class Selection<K> implements Iterable<K> {

    final Set<K> selection = new LinkedHashSet<>();

    public boolean contains(K key) {
        return selection.contains(key);
    }

    public int size() {
        return selection.size();
    }

    public boolean isEmpty() {
        return selection.isEmpty();
    }

    @Override
    public Iterator<K> iterator() {
        return selection.iterator();
    }
}
