// STAND-IN: the string value of Play Services measurement's script engine (not served by any
// registry).
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** A script string; "" is false, a numeric text converts to its number. */
public final class ScriptString implements ScriptValue {
    public final String value;

    public ScriptString(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public ScriptValue copy() {
        return new ScriptString(value);
    }

    @Override
    public Boolean toBoxedBoolean() {
        return !value.isEmpty();
    }

    @Override
    public Double toNumber() {
        if (value.isEmpty()) return 0.0;
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toStringValue() {
        return value;
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        if ("toString".equals(methodName)) return this;
        throw new IllegalArgumentException(String.format("%s is not a String function", methodName));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScriptString && value.equals(((ScriptString) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
