/*
 * Exposes one shared LoggingFlags from LoggingFlagsFactory through Providers wrap and memoize.
 * isLoggingEnabled forwards to its isEnabled.
 */
package app.analytics;

/**
 * Static holder for a memoized {@link LoggingFlags} provider.
 */
final public class LoggingFlagsHolder implements Provider<LoggingFlags> {

    /**
     * Created when the class is initialized, so the provider chain is set up on first use of the
     * class.
     */
    public static final LoggingFlagsHolder INSTANCE = new LoggingFlagsHolder();

    public final Provider<LoggingFlags> provider;

    public LoggingFlagsHolder() {
        this.provider = Providers.memoize(
                Providers.wrap(new LoggingFlagsFactory()));
    }

    public static boolean isLoggingEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final LoggingFlags get() {
        return provider.get();
    }
}
