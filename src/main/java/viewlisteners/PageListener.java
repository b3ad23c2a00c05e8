/*
 * Callback receiving a page number as a plain int.
 */
package viewlisteners;

public interface PageListener
{
	void onPage(int page);
}
