// STAND-IN: a value of Play Services measurement's script engine, which no registry serves. Only
// the members app/analytics calls or implements are here.
package app.analytics;

import java.util.Iterator;
import java.util.List;

/** A value of the measurement script engine. */
public interface ScriptValue {
    ScriptValue UNDEFINED = new UndefinedValue();
    ScriptValue NULL = new NullValue();
    ScriptValue EMPTY = new ScriptString("");

    ScriptValue copy();

    Boolean toBoxedBoolean();

    Double toNumber();

    String toStringValue();

    Iterator<ScriptValue> getIterator();

    ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands);
}
