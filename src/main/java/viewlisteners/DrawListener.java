/*
 * Callback drawing onto a canvas for a sized, numbered page.
 */
package viewlisteners;

import android.graphics.Canvas;

public interface DrawListener
{
	void draw(Canvas canvas, float pageWidth, float pageHeight, int page);
}
