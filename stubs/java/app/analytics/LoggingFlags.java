// STAND-IN: Play Services measurement's logging flags read by LoggingFlagsHolder (not served by any
// registry). No caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

/** Whether measurement logging is on. */
public interface LoggingFlags {
    boolean isEnabled();
}
