// STAND-IN: Play Services measurement's default boolean flags (off) (not served by any registry).
// No caller names the flags or their defaults, so it gives plain defaults.
package app.analytics;

public final class DefaultBooleanFlags implements BooleanFlags {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
