/*
 * Same two-method flag contract, implemented here by PersistLastModifiedFlag.
 */
package app.analytics;

public interface ToggleFlags {
    boolean isEnabled();

    boolean isDefaultEnabled();
}
