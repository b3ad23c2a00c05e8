// STAND-IN: a control-flow result (return) of Play Services measurement's script engine (not served
// by any registry).
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** Ends a function body; getValue is what the function returns. */
public final class ControlValue implements ScriptValue {
    public final ScriptValue value;

    public ControlValue(ScriptValue value) {
        this.value = value == null ? ScriptValue.UNDEFINED : value;
    }

    public ScriptValue getValue() {
        return value;
    }

    @Override
    public ScriptValue copy() {
        return this;
    }

    @Override
    public Boolean toBoxedBoolean() {
        return value.toBoxedBoolean();
    }

    @Override
    public Double toNumber() {
        return value.toNumber();
    }

    @Override
    public String toStringValue() {
        return value.toStringValue();
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        return null;
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalStateException("A control value has no methods");
    }
}
