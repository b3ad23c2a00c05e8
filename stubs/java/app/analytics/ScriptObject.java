// STAND-IN: the object value of Play Services measurement's script engine (not served by any
// registry).
package app.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A script object: named properties. */
public final class ScriptObject implements ScriptValue {
    public final Map<String, ScriptValue> properties = new HashMap<>();

    public void setProperty(String name, ScriptValue value) {
        if (value == null) properties.remove(name);
        else properties.put(name, value);
    }

    public ScriptValue getProperty(String name) {
        ScriptValue value = properties.get(name);
        return value == null ? ScriptValue.UNDEFINED : value;
    }

    @Override
    public ScriptValue copy() {
        ScriptObject copy = new ScriptObject();
        for (Map.Entry<String, ScriptValue> e : properties.entrySet()) copy.properties.put(e.getKey(), e.getValue().copy());
        return copy;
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
        return "[object Object]";
    }

    @Override
    public Iterator<ScriptValue> getIterator() {
        java.util.ArrayList<ScriptValue> keys = new java.util.ArrayList<>();
        for (String key : properties.keySet()) keys.add(new ScriptString(key));
        return keys.iterator();
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalArgumentException(String.format("Object has no function %s", methodName));
    }
}
