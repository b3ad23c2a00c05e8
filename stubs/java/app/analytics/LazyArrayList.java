// STAND-IN: the growable value list of the protobuf-lite copy shaded into Play Services measurement
// (not served by any registry). Only the members app/analytics calls are here.
package app.analytics;

import com.google.android.gms.internal.measurement.g2_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A value list over an ArrayList. */
public final class LazyArrayList extends ArrayList implements ValueList {
    public LazyArrayList(int capacity) {
        super(capacity);
    }

    @Override
    public void addEntry(g2_2 entry) {
        add(entry);
    }

    @Override
    public Object getValueAt(int index) {
        return get(index);
    }

    @Override
    public List<?> asUnmodifiableList() {
        return Collections.unmodifiableList(this);
    }

    @Override
    public ValueList mutableCopy() {
        LazyArrayList copy = new LazyArrayList(size());
        copy.addAll(this);
        return copy;
    }
}
