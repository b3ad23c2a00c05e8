// STAND-IN: the function value of Play Services measurement's script engine (not served by any
// registry). Only the members app/analytics calls or overrides are here.
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** A named script function; invoke runs it. */
public abstract class BaseFunction implements ScriptValue {
    public final String name;

    public BaseFunction(String name) {
        this.name = name;
    }

    public abstract ScriptValue invoke(ExecutionContext context, List<ScriptValue> operands);

    @Override
    public ScriptValue copy() {
        return this;
    }

    @Override
    public Boolean toBoxedBoolean() {
        return Boolean.TRUE;
    }

    @Override
    public Double toNumber() {
        return Double.NaN;
    }

    @Override
    public String toStringValue() {
        return name == null ? "" : name;
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", name, methodName));
    }
}
