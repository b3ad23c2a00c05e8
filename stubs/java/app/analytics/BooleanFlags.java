// STAND-IN: Play Services measurement's boolean flag set read by LazyFlags (not served by any
// registry). No caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

/** One boolean measurement flag. */
public interface BooleanFlags {
    boolean isEnabled();
}
