package app.util;

import android.os.Handler;
import android.os.Looper;

import com.cybenex.util.Utilities;

/**
 * Runs short UI tasks (opening a screen from a span or menu click) on the main thread after the
 * current event has finished, so the click handling completes first.
 */
public class AppExecutors {

    /** A task for execute(). */
    public interface TaskCallback {
        void run();
    }

    private static AppExecutors instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /** Posts the task to the main thread; a failure in it is only logged. */
    public void execute(final TaskCallback task) {
        // The task is posted even when execute is called on the main thread, so it runs only after
        // the current event handler returns.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // An exception in one task is logged instead of crashing the main thread. Errors
                // are not caught.
                try {
                    task.run();
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }
}
