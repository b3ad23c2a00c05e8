/*
 * Callback receiving a new int position whenever it changes.
 */
package callbacks;

public interface IntListener {
    void onPositionChanged(int pos);
}
