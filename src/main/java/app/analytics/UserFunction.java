/*
 * Script function defined by the user: it keeps parameter names, a body of statements and the
 * scope where it was defined. Calling it binds arguments into a fresh child of that defining
 * scope, runs the body in order and stops at the first ControlValue result.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.List;

public final class UserFunction extends BaseFunction {
    public final List<String> argNames;
    public ExecutionContext scope;
    public final List<ScriptValue> body;

    public UserFunction(String str, List<ScriptValue> list, List<ScriptValue> list2, ExecutionContext executionContext) {
        super(str);
        this.argNames = new ArrayList();
        this.scope = executionContext;
        // Each parameter is stored by its string form.
        if (!list.isEmpty()) {
            for (ScriptValue scriptValue : list) {
                this.argNames.add(scriptValue.toStringValue());
            }
        }
        this.body = new ArrayList(list2);
    }

    public UserFunction(UserFunction userFunction) {
        super(userFunction.name);
        // Copies the name and body lists so the copy can change them independently, but shares the
        // same scope object.
        this.argNames = new ArrayList(userFunction.argNames.size());
        this.argNames.addAll(userFunction.argNames);
        this.body = new ArrayList(userFunction.body.size());
        this.body.addAll(userFunction.body);
        this.scope = userFunction.scope;
    }

    @Override // app.analytics.BaseFunction, app.analytics.ScriptValue
    public final ScriptValue copy() {
        return new UserFunction(this);
    }

    @Override // app.analytics.ScriptValue
    public final ScriptValue invoke(ExecutionContext executionContext, List<ScriptValue> list) {
        ScriptValue scriptValue;
        // The child comes from the defining scope, not the caller's, so the body sees variables
        // from where the function was created.
        ExecutionContext functionScope = this.scope.createChildScope();
        // Arguments are evaluated in the caller's context; missing ones are undefined.
        for (int i = 0; i < this.argNames.size(); i++) {
            // Extra arguments beyond the parameter count are never evaluated.
            if (i < list.size()) {
                scriptValue = executionContext.evaluate(list.get(i));
            } else {
                scriptValue = ScriptValue.UNDEFINED;
            }
            functionScope.setVariable(this.argNames.get(i), scriptValue);
        }
        for (ScriptValue scriptValue2 : this.body) {
            ScriptValue result = functionScope.evaluate(scriptValue2);
            if (result instanceof ScriptFunctionCall) {
                result = functionScope.evaluate(scriptValue2);
            }
            if (result instanceof ControlValue) {
                // A ControlValue ends the call and its wrapped value becomes the result; running
                // off the end yields UNDEFINED.
                return ((ControlValue) result).getValue();
            }
        }
        return ScriptValue.UNDEFINED;
    }
}
