// STAND-IN: the number value of Play Services measurement's script engine (not served by any
// registry).
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** A script number; null becomes NaN. */
public final class ScriptNumber implements ScriptValue {
    public final Double value;

    public ScriptNumber(Double value) {
        this.value = value == null ? Double.NaN : value;
    }

    @Override
    public ScriptValue copy() {
        return new ScriptNumber(value);
    }

    @Override
    public Boolean toBoxedBoolean() {
        return !value.isNaN() && value != 0.0;
    }

    @Override
    public Double toNumber() {
        return value;
    }

    @Override
    public String toStringValue() {
        if (value.isNaN()) return "NaN";
        if (value == Math.rint(value) && !value.isInfinite()) return Long.toString(value.longValue());
        return value.toString();
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        if ("toString".equals(methodName)) return new ScriptString(toStringValue());
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toStringValue(), methodName));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScriptNumber && value.equals(((ScriptNumber) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return toStringValue();
    }
}
