/*
 * Clickable text span drawn in one of two colors according to its pressed flag, which
 * LinkTouchMovementMethod sets during a touch.
 */
package app.links;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class PressableSpan extends ClickableSpan {

    public int normalColor;
    public int pressedColor;
    public boolean pressed;

    // The boolean flag is accepted but not used.
    public PressableSpan(int normalTextColor, int pressedTextColor, boolean unusedFlag) {
        normalColor = normalTextColor;
        pressedColor = pressedTextColor;
    }



    public void setPressed(boolean isSelected) {
        pressed = isSelected;
    }


    /**
     * Runs after the base ClickableSpan styling, so the chosen color, background color 0
     * (transparent) and no underline override it. A change to pressed shows only once the text is
     * redrawn.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = 0;
        ds.setUnderlineText(false);
    }

    // The boolean flags are accepted but not used.
    public PressableSpan(int normalTextColor, int pressedTextColor, boolean unusedFlag, boolean secondUnusedFlag) {
        normalColor = normalTextColor;
        pressedColor = pressedTextColor;
    }


}
