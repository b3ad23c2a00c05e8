/*
 * Callback receiving a failure without any position attached to it.
 */
package viewlisteners;

public interface ErrorListener
{
	void onError(Throwable t);
}
