package app.analytics;

/**
 * Produces an {@code ExecutionContext} for a value.
 */
public interface PropertyFactory {

    /**
     * Builds the scope in which the given value is evaluated.
     */
    ExecutionContext createContext(ScriptValue value);
}
