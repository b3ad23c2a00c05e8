package app.analytics;

/**
 * Two boolean queries that ExperimentFlagsHolder reads: isEnabled and isVisible.
 */
public interface FlagSnapshot {

    boolean isEnabled();

    boolean isVisible();
}
