// STAND-IN: Play Services measurement's deep-link flag interface, which no registry serves. Only the
// members app/analytics calls are here.
package app.analytics;

/** Whether the SDK may read the deep link the app was opened with. */
public interface DeeplinkFlagSource {
    boolean isEnabled();
}
