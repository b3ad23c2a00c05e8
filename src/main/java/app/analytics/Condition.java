/*
 * Declares one check that reports whether some condition currently holds.
 */
package app.analytics;

public interface Condition {
    boolean isSatisfied();
}
