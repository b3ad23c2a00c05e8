package app.analytics;

/**
 * A {@code PropertyFactory} that creates a child of the stored context
 * with {@code key} bound to the given value.
 */
final public class ObjectPropertyBinder implements PropertyFactory {

    public final ExecutionContext context;

    public final String key;

    public ObjectPropertyBinder(ExecutionContext context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public final ExecutionContext createContext(ScriptValue propertyValue) {
        // A new child is made on each call, so bindings never leak into the stored context or
        // between calls.
        ExecutionContext scope = context.createChildScope();
        // Binds as a local of the child, shadowing any same-named key in the parent.
        scope.setLocal(key, propertyValue);
        return scope;
    }
}
