// STAND-IN: the supplier helpers of Play Services measurement (not served by any registry). Only
// the members app/analytics calls are here.
package app.analytics;

public final class Providers {
    private Providers() {
    }

    /** Runs provider once, then gives its first result (MemoizingSupplier). */
    public static <T> Provider<T> memoize(Provider<T> provider) {
        return provider instanceof MemoizingSupplier ? provider : new MemoizingSupplier<>(provider);
    }

    /** Always gives value. */
    public static <T> Provider<T> of(T value) {
        return () -> value;
    }

    /** Runs factory each time it is asked. */
    public static <T> Provider<T> wrap(Provider<T> factory) {
        return factory::get;
    }
}
