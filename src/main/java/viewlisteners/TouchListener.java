/*
 * Callback for a motion event, returning a boolean result.
 */
package viewlisteners;

import android.view.MotionEvent;

public interface TouchListener
{
	boolean onTouch(MotionEvent e);
}
