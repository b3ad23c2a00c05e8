package app.listener;

import android.view.View;

/**
 * Forwards a click only when it follows the previous one by more than half a second, so a double
 * tap on a toolbar does not run the action twice.
 */
public class ClickWrapper implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private final View.OnClickListener listener;
    private long lastClick;

    public ClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClick starts at 0, so the first click passes. A click exactly 500 ms after the last
        // one is dropped.
        if (now - lastClick > MIN_INTERVAL) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
