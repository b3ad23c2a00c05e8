/*
 * Mutable holder pairing a required source with a type code, timestamp and payload that callers
 * set directly.
 */
package app.analytics;

import java.util.Objects;

public final class TypedValueBox {
    public int type;
    public final ValueSource source;
    public long timestamp;
    public Object payload;

    public TypedValueBox(ValueSource source) {
        Objects.requireNonNull(source);
        this.source = source;
    }
}
