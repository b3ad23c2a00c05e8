/*
 * Wraps a Provider so its result is computed once and cached, using double-checked locking on this
 * instance. After the first success the delegate is dropped, and toString shows either the pending
 * provider or the cached value.
 */
package app.analytics;

public final class MemoizingSupplier<T> implements Provider<T> {
    public volatile Provider<T> delegate;

    /**
     * Not volatile: the value is published by the later volatile write of initialized, which
     * readers check first.
     */
    public T value;
    public volatile boolean initialized;

    public MemoizingSupplier(Provider<T> provider) {
        if (provider != null) {
            this.delegate = provider;
            return;
        }
        // A null provider reaches throw null, which raises NullPointerException.
        throw null;
    }

    @Override
    public final String toString() {
        // After get returned 5, this yields Suppliers.memoize(<supplier that returned 5>).
        Object obj = this.delegate;
        if (obj == null) {
            String valueOf = String.valueOf(this.value);
            StringBuilder sb2 = new StringBuilder(valueOf.length() + 25);
            sb2.append("<supplier that returned ");
            sb2.append(valueOf);
            sb2.append(">");
            obj = sb2.toString();
        }
        String valueOf2 = String.valueOf(obj);
        StringBuilder sb3 = new StringBuilder(valueOf2.length() + 19);
        sb3.append("Suppliers.memoize(");
        sb3.append(valueOf2);
        sb3.append(")");
        return sb3.toString();
    }

    @Override
    public final T get() {
        // If provider.get() throws, initialized stays false and delegate is kept, so the next call
        // retries.
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Provider<T> provider = this.delegate;
                    if (provider != null) {
                        T t = provider.get();
                        this.value = t;
                        this.initialized = true;
                        this.delegate = null;
                        return t;
                    } else {
                        throw null;
                    }
                }
            }
        }
        return this.value;
    }
}
