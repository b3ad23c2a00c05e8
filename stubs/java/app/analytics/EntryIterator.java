// STAND-IN: the entry iterator of the shaded protobuf-lite sorted map of Play Services measurement,
// which no registry serves. Only the members app/analytics calls are here.
package app.analytics;

import java.util.Iterator;
import java.util.Map;

/** Walks a SortedArrayMap's entries in key order; remove() drops the last one from the map. */
@SuppressWarnings("rawtypes")
public final class EntryIterator implements Iterator<Map.Entry> {

    private final Iterator<? extends Map.Entry> entries;

    public EntryIterator(SortedArrayMap map, SortedArrayMapAccess access) {
        this.entries = map.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry next() {
        return entries.next();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
