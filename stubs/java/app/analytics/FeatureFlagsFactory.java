// STAND-IN: Play Services measurement's feature flag factory (not served by any registry). No
// caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

/** Makes the feature condition when first asked (not satisfied). */
public final class FeatureFlagsFactory implements Provider<Condition> {
    @Override
    public Condition get() {
        return () -> false;
    }
}
