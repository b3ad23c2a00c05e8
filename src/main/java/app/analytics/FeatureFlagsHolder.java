/*
 * Exposes one shared Condition from FeatureFlagsFactory through Providers wrap and memoize;
 * isEnabled reports whether that Condition is satisfied.
 */
package app.analytics;

public final class FeatureFlagsHolder implements Provider<Condition> {

    public static final FeatureFlagsHolder INSTANCE = new FeatureFlagsHolder();

    public final Provider<Condition> provider;

    public FeatureFlagsHolder() {
        this.provider = Providers.memoize(Providers.wrap(new FeatureFlagsFactory()));
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isSatisfied();
    }

    @Override
    public final Condition get() {
        return provider.get();
    }
}
