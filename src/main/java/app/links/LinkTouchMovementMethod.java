/*
 * Movement method for a TextView that tracks which PressableSpan the finger is on, drawing it
 * pressed and selected while held and letting LinkMovementMethod handle the release. activeSpan
 * keeps the span pressed on ACTION_DOWN until the gesture ends or leaves it.
 */
package app.links;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    public PressableSpan activeSpan;

    /**
     * Converts the touch point to layout coordinates by removing padding and adding scroll; for
     * example x 120 with left padding 16 and scrollX 0 gives 104. It then finds the character
     * offset there and returns the first PressableSpan covering it, or null.
     */
    public final PressableSpan findClickedSpan(TextView widget,
                                               Spannable buffer, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        PressableSpan[] list = buffer.getSpans(off, off, PressableSpan.class);

        if (list.length > 0) {
            return list[0];
        } else {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                activeSpan = findClickedSpan(widget, buffer, event);

                if (activeSpan != null) {
                    activeSpan.setPressed(true);

                    Selection.setSelection(buffer,
                            buffer.getSpanStart(activeSpan),
                            buffer.getSpanEnd(activeSpan));
                }
                break;
            }

            // Moving off the pressed span, onto another span or onto plain text, unpresses it and
            // drops the selection, so lifting there triggers no click.
            case MotionEvent.ACTION_MOVE: {
                PressableSpan link = findClickedSpan(widget, buffer, event);

                if (activeSpan != null && link != activeSpan) {
                    activeSpan.setPressed(false);
                    activeSpan = null;
                    Selection.removeSelection(buffer);
                }
                break;
            }

            // Every other action, such as up or cancel, ends the gesture. The event reaches
            // LinkMovementMethod, which runs the span's click on ACTION_UP, only while a span is
            // still active. Returning true consumes every event.
            default: {
                if (activeSpan != null) {
                    activeSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                activeSpan = null;
                Selection.removeSelection(buffer);
                break;
            }

        }

        return true;
    }
}
