/*
 * Callback receiving a page number paired with a float offset.
 */
package viewlisteners;

public interface ValueListener
{
	void onValue(int page, float offset);
}
