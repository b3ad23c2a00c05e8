package app.analytics;

/** Supplies a value on demand; MemoizingSupplier caches the first one. */
public interface Provider<T> {
    /**
     * Nothing here promises the same value twice. Keep the result when one value is needed.
     */
    T get();
}
