/*
 * Entry-set view that reads and writes through to a SortedArrayMap, so changes on either side show
 * in the other; size and clear delegate directly.
 */
package app.analytics;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapEntrySet extends AbstractSet {
    public final SortedArrayMap backingMap;

    public MapEntrySet(SortedArrayMap sortedArrayMap, SortedArrayMapAccess access) {
        this.backingMap = sortedArrayMap;
    }

    public final boolean add(Object obj) {
        // An entry already present with an equal value is not put again; a key that is not
        // Comparable fails with ClassCastException.
        Map.Entry entry = (Map.Entry) obj;
        if (contains(entry)) {
            return false;
        }
        this.backingMap.put((Comparable) entry.getKey(), entry.getValue());
        return true;
    }

    public final void clear() {
        this.backingMap.clear();
    }

    public final boolean contains(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Object obj2 = this.backingMap.get(entry.getKey());
        Object value = entry.getValue();
        // Values match when identical or equal, so a null entry value matches whenever get returns
        // null for the key.
        if (obj2 != value) {
            return obj2 != null && obj2.equals(value);
        }
        return true;
    }

    public final Iterator<Map.Entry> iterator() {
        return new EntryIterator(this.backingMap, null);
    }

    public final boolean remove(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // Removes the key only when its current value matches the entry's.
        if (!contains(entry)) {
            return false;
        }
        this.backingMap.remove(entry.getKey());
        return true;
    }

    public final int size() {
        return this.backingMap.size();
    }
}
