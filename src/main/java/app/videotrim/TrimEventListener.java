/*
 * Holds a single callback, onTrimReset, with no arguments.
 */
package app.videotrim;

public interface TrimEventListener {
    void onTrimReset();
}
