/*
 * An immutable script boolean. True converts to number 1.0 and string "true", false to 0.0 and
 * "false". It has no iterator and answers only a toString method call.
 */
package app.analytics;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a boolean value in the scripting environment.
 */
final public class BooleanValue implements ScriptValue {

    public final boolean value;

    public BooleanValue(Boolean value) {
        // A null Boolean is stored as false, so new BooleanValue(null) equals new
        // BooleanValue(false).
        this.value = value == null ? false : value;
    }

    @Override
    public final ScriptValue copy() {
        return new BooleanValue(value);
    }

    @Override
    public final Boolean toBoxedBoolean() {
        return value;
    }

    @Override
    public final Double toNumber() {
        return value == true ? 1.0 : 0.0;
    }

    @Override
    public final String toStringValue() {
        return Boolean.toString(value);
    }

    @Override
    public final Iterator<ScriptValue> getIterator() {
        // Booleans give null rather than an empty iterator, so callers must check before
        // iterating.
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BooleanValue)) {
            return false;
        }

        BooleanValue that = (BooleanValue) obj;
        return this.value == that.value;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: equal stored values give equal Boolean hash codes.
        return Boolean.valueOf(value).hashCode();
    }

    @Override
    public final String toString() {
        return String.valueOf(value);
    }

    @Override
    public final ScriptValue invokeMethod(String methodName, ExecutionContext executionContext, List<ScriptValue> operands) {
        if ("toString".equals(methodName)) {
            return new ScriptString(Boolean.toString(value));
        } else {
            // Any other name fails; calling foo on true throws "true.foo is not a function.".
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", Boolean.toString(value), methodName));
        }
    }
}
