// STAND-IN: the base of the protobuf-lite copy's lists shaded into Play Services measurement (not
// served by any registry). Only the members app/analytics calls or overrides are here.
package app.analytics;

import java.util.AbstractList;
import java.util.Collection;

/** A list that refuses changes once makeImmutable has run. */
public abstract class AbstractProtoList extends AbstractList implements ProtoList {
    private boolean mutable = true;

    @Override
    public boolean isMutable() {
        return mutable;
    }

    @Override
    public void makeImmutable() {
        mutable = false;
    }

    protected void ensureMutable() {
        if (!mutable) throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        ensureMutable();
        return super.addAll(collection);
    }

    @Override
    public boolean remove(Object obj) {
        ensureMutable();
        int index = indexOf(obj);
        if (index == -1) return false;
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        ensureMutable();
        super.clear();
    }
}
