// STAND-IN: the undefined value of Play Services measurement's script engine (not served by any
// registry).
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** The script's undefined: "undefined", NaN and false. */
public final class UndefinedValue implements ScriptValue {
    @Override
    public ScriptValue copy() {
        return ScriptValue.UNDEFINED;
    }

    @Override
    public Boolean toBoxedBoolean() {
        return Boolean.FALSE;
    }

    @Override
    public Double toNumber() {
        return Double.NaN;
    }

    @Override
    public String toStringValue() {
        return "undefined";
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalStateException(String.format("Undefined has no function %s", methodName));
    }
}
