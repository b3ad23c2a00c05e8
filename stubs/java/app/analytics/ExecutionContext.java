// STAND-IN: a scope of Play Services measurement's script engine (not served by any registry). Only
// the members app/analytics calls are here.
package app.analytics;

import java.util.HashMap;
import java.util.Map;

/** Variables of one scope over its parent's; evaluates expressions in it. */
public class ExecutionContext {
    public final ExecutionContext parent;
    public final Map<String, ScriptValue> variables = new HashMap<>();

    public ExecutionContext() {
        this(null);
    }

    public ExecutionContext(ExecutionContext parent) {
        this.parent = parent;
    }

    public ExecutionContext createChildScope() {
        return new ExecutionContext(this);
    }

    /** Declares name in this scope, shadowing the parent's. */
    public void setLocal(String name, ScriptValue value) {
        variables.put(name, value);
    }

    /** Assigns name in the nearest scope that has it, else declares it here. */
    public void setVariable(String name, ScriptValue value) {
        for (ExecutionContext scope = this; scope != null; scope = scope.parent) {
            if (scope.variables.containsKey(name)) {
                scope.variables.put(name, value);
                return;
            }
        }
        variables.put(name, value);
    }

    public ScriptValue getVariable(String name) {
        for (ExecutionContext scope = this; scope != null; scope = scope.parent) {
            ScriptValue value = scope.variables.get(name);
            if (value != null) return value;
        }
        return ScriptValue.UNDEFINED;
    }

    /** A function call runs the named function with its parameters; any other value is itself. */
    public ScriptValue evaluate(ScriptValue value) {
        if (!(value instanceof ScriptFunctionCall)) return value;
        ScriptFunctionCall call = (ScriptFunctionCall) value;
        ScriptValue function = getVariable(call.name);
        if (!(function instanceof BaseFunction)) {
            throw new IllegalArgumentException(String.format("%s is not a function", call.name));
        }
        return ((BaseFunction) function).invoke(this, call.params);
    }
}
