/*
 * Callback receiving a single int index from its dispatcher.
 */
package viewlisteners;

public interface IndexListener
{
	void onIndex(int index);
}
