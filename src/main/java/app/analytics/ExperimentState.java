package app.analytics;

/**
 * Declares two boolean queries, isEnabled and isVisible, with no default behavior.
 */
public interface ExperimentState {

    boolean isEnabled();

    boolean isVisible();
}
