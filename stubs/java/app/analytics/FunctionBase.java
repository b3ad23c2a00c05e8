// STAND-IN: the base of Play Services measurement's built-in operator groups (not served by any
// registry). Only the members app/analytics calls or overrides are here.
package app.analytics;

import com.google.android.gms.internal.measurement.d_2;
import java.util.ArrayList;
import java.util.List;

/** A group of operators: the names it handles and their evaluation. */
public abstract class FunctionBase {
    public final List<d_2> functionNames = new ArrayList<>();

    public abstract ScriptValue evaluate(String functionName, ExecutionContext ctx, List<ScriptValue> args);

    /** An operator the group does not handle. */
    public ScriptValue getDefault(String functionName) {
        throw new IllegalArgumentException("Command not supported: " + functionName);
    }
}
