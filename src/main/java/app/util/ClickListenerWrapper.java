package app.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener so that repeated taps in quick succession (a double tap that would open
 * a screen twice) reach it only once.
 */
public class ClickListenerWrapper implements View.OnClickListener {

    /** Taps closer together than this are dropped. */
    public static final long MIN_CLICK_INTERVAL_MS = 600;

    /** Time of the last tap passed on; -1 until the first one. */
    private long lastClickTime = -1;

    private final View.OnClickListener listener;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot open or close the
        // window.
        long now = SystemClock.elapsedRealtime();
        // With taps at 1000 and 1500 ms, the second is dropped, and a tap at 1600 passes because
        // 600 is not below 600. Dropped taps do not restart the window.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
