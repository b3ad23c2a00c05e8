// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the base of the messages of its shaded protobuf-lite copy. Here a message keeps its fields by
// name; the messages' obfuscated static setters and getters (only those app/analytics calls) read
// and write them through the helpers below.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class o2_2 {
    public final Map<String, Object> fields = new HashMap<>();

    /** A copy that shares no list with this message. */
    public o2_2 copyMessage() {
        try {
            o2_2 copy = getClass().getDeclaredConstructor().newInstance();
            copy.mergeFields(this);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the fields other has set; its lists are appended to this message's. */
    protected void mergeFields(o2_2 other) {
        for (Map.Entry<String, Object> field : other.fields.entrySet()) {
            if (field.getValue() instanceof List) list(field.getKey()).addAll((List<?>) field.getValue());
            else fields.put(field.getKey(), field.getValue());
        }
    }

    protected void set(String name, Object value) {
        if (value == null) throw new NullPointerException(name);
        fields.put(name, value);
    }

    protected void clear(String name) {
        fields.remove(name);
    }

    @SuppressWarnings("unchecked")
    protected <E> List<E> list(String name) {
        Object list = fields.get(name);
        if (list == null) {
            list = new ArrayList<E>();
            fields.put(name, list);
        }
        return (List<E>) list;
    }

    protected void addAll(String name, Iterable<?> values) {
        for (Object value : values) {
            if (value == null) throw new NullPointerException(name + " element");
            list(name).add(value);
        }
    }

    protected void setAt(String name, int index, Object value) {
        if (value == null) throw new NullPointerException(name);
        list(name).set(index, value);
    }

    protected String string(String name) {
        Object value = fields.get(name);
        return value == null ? "" : (String) value;
    }

    protected long number(String name) {
        Object value = fields.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }
}
