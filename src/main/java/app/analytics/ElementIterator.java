/*
 * Walks a c_2 by position, from 0 up to the bound returned by source.j(), fetching each element
 * with source.k.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.c_2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the indexed elements of an array value.
 */
final public class ElementIterator implements Iterator {

    public final c_2 source;

    public int index;

    public ElementIterator(c_2 source) {
        this.source = source;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        return index < source.j();
    }

    @Override
    public final Object next() {
        // Checks the bound again here, so calling next past the end throws instead of reading out
        // of range.
        if (index >= source.j()) {
            throw new NoSuchElementException("Out of bounds index: " + index);
        }
        return source.k(index++);
    }
}
