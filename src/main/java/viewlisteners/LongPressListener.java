/*
 * Callback receiving the motion event of a long press.
 */
package viewlisteners;

import android.view.MotionEvent;

public interface LongPressListener
{
	void onLongPress(MotionEvent e);
}
