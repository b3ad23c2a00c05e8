// STAND-IN: Play Services measurement's logging flag factory (not served by any registry). No
// caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

/** Makes the logging flags when first asked (logging off). */
public final class LoggingFlagsFactory implements Provider<LoggingFlags> {
    @Override
    public LoggingFlags get() {
        return () -> false;
    }
}
