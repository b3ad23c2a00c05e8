// STAND-IN: a call expression of Play Services measurement's script engine (not served by any
// registry): a function name and its argument expressions.
package app.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A call of the function named name with params, run by ExecutionContext.evaluate. */
public final class ScriptFunctionCall implements ScriptValue {
    public final String name;
    public final List<ScriptValue> params;

    public ScriptFunctionCall(String name, List<ScriptValue> params) {
        this.name = name;
        this.params = new ArrayList<>(params);
    }

    @Override
    public ScriptValue copy() {
        return this;
    }

    @Override
    public Boolean toBoxedBoolean() {
        throw new IllegalStateException("Cannot convert a function call to a value");
    }

    @Override
    public Double toNumber() {
        throw new IllegalStateException("Cannot convert a function call to a value");
    }

    @Override
    public String toStringValue() {
        return name + params;
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalStateException("A function call has no methods");
    }
}
