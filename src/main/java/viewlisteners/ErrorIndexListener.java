/*
 * Callback receiving a failure together with its int index.
 */
package viewlisteners;

public interface ErrorIndexListener
{
	void onErrorAt(int index, Throwable t);
}
