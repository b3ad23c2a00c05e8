/*
 * Declares a lookup that returns an Object for a String key.
 */
package app.analytics;

public interface FlagProvider {
    Object getFlag(String str);
}
