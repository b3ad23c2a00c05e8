package timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared typing-indicator timing of the chat screen: while the user types, a "typing" event is
 * sent once and a stop event follows sendDelayMs after the last keystroke; a remote user's typing
 * line is cleared typingTimeoutMs after their last typing event.
 */
public class SendTimer {

    /**
     * Plain static fields shared by every chat screen, with no synchronization.
     */
    public static boolean active;
    public static long lastStartMillis;
    public static final long sendDelayMs = 3000;
    public static final long typingTimeoutMs = 5000;
    /**
     * Bound to the main looper, so posted typing callbacks run on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private SendTimer() {
    }
}
