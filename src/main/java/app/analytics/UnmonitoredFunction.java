/*
 * A script function named "unmonitored". Every call ignores its context and operands and returns
 * this same function object.
 */
package app.analytics;

import java.util.List;

public final class UnmonitoredFunction extends BaseFunction {

    public UnmonitoredFunction(ScriptRuntime runtime, String scheme) {
        super("unmonitored");
    }

    @Override
    public final ScriptValue invoke(ExecutionContext context, List<ScriptValue> operands) {
        return this;
    }
}
