/*
 * Declares one unit of work, run through execute with no arguments and no result.
 */
package app.analytics;

public interface Task {
    void execute();
}
