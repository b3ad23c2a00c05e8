/*
 * Callback receiving an int width and height pair.
 */
package viewlisteners;

public interface SizeListener
{
	void onSize(int width, int height);
}
