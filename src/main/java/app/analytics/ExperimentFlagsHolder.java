/*
 * Exposes one shared FlagSnapshot from ExperimentFlagsFactory through the Providers
 * wrap-and-memoize chain, plus static shortcuts that read it.
 */
package app.analytics;

/**
 * Static holder for a memoized {@link FlagSnapshot} provider.
 */
final public class ExperimentFlagsHolder implements Provider<FlagSnapshot> {

    public static final ExperimentFlagsHolder INSTANCE = new ExperimentFlagsHolder();

    public final Provider<FlagSnapshot> provider;

    public ExperimentFlagsHolder() {
        this.provider = Providers.memoize(
                Providers.wrap(new ExperimentFlagsFactory()));
    }

    public static boolean ensureEnabled() {
        // Returns true whatever the snapshot's isEnabled reports.
        INSTANCE.get().isEnabled();
        return true;
    }

    public static boolean isEnabled() {
        // Despite its name, this reads the snapshot's isVisible, not its isEnabled.
        return INSTANCE.get().isVisible();
    }

    @Override
    public final FlagSnapshot get() {
        return provider.get();
    }
}
