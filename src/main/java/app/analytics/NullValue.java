/*
 * Script-runtime value for null. It converts to the string "null", the number 0.0 and false, every
 * NullValue equals every other and hashes to 1, and copying yields the shared ScriptValue.NULL.
 */
package app.analytics;

import java.util.Iterator;
import java.util.List;

public final class NullValue implements ScriptValue {
    @Override // app.analytics.ScriptValue
    public final ScriptValue copy() {
        return ScriptValue.NULL;
    }

    @Override // app.analytics.ScriptValue
    public final Iterator<ScriptValue> getIterator() {
        // Returns null rather than an iterator, so callers must check before iterating.
        return null;
    }

    public final int hashCode() {
        return 1;
    }

    @Override // app.analytics.ScriptValue
    public final String toStringValue() {
        return "null";
    }

    @Override // app.analytics.ScriptValue
    public final Double toNumber() {
        return Double.valueOf(0.0d);
    }

    @Override // app.analytics.ScriptValue
    public final Boolean toBoxedBoolean() {
        return Boolean.FALSE;
    }

    public final boolean equals(Object obj) {
        return obj instanceof NullValue;
    }

    @Override // app.analytics.ScriptValue
    public final ScriptValue invokeMethod(String str, ExecutionContext executionContext, List<ScriptValue> list) {
        // Any method call on null fails with IllegalStateException naming the requested function.
        throw new IllegalStateException(String.format("null has no function %s", str));
    }
}
