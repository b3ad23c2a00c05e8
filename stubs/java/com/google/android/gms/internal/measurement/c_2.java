// STAND-IN for an obfuscated Google Play Services measurement class (not served by any public
// registry): the array value of the measurement script engine. Only the members app/analytics
// calls are declared: j() length, k(i) element, s(i, v) store.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final List<Object> elements = new ArrayList<>();

    public int j() {
        return elements.size();
    }

    public Object k(int index) {
        return elements.get(index);
    }

    /** Stores value at index, growing the array with nulls when index is past its end. */
    public void s(int index, Object value) {
        while (elements.size() <= index) elements.add(null);
        elements.set(index, value);
    }
}
