/*
 * Contract for a flag exposing both an enabled check and a default-enabled check.
 */
package app.analytics;

public interface SecondaryToggleFlags {
    boolean isEnabled();

    boolean isDefaultEnabled();
}
