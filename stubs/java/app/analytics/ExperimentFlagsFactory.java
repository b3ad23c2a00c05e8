// STAND-IN: Play Services measurement's experiment flag factory (not served by any registry). No
// caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

/** Makes the experiment snapshot when first asked (both flags off). */
public final class ExperimentFlagsFactory implements Provider<FlagSnapshot> {
    @Override
    public FlagSnapshot get() {
        return new FlagSnapshot() {
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean isVisible() {
                return false;
            }
        };
    }
}
