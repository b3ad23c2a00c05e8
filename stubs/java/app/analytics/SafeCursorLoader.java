// STAND-IN: Play Services measurement's guarded provider read, which no registry serves. Only the
// members app/analytics calls are here.
package app.analytics;

import android.os.Binder;

/** Runs a content provider read; one refused for the caller's identity is retried as this app. */
public final class SafeCursorLoader {

    private SafeCursorLoader() {
    }

    public static <T> T load(Provider<T> read) {
        try {
            return read.get();
        } catch (SecurityException e) {
            long identity = Binder.clearCallingIdentity();
            try {
                return read.get();
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
}
