package tracking;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscriptions of running API calls so that a screen can cancel them all when it goes
 * away (clear/clearCalls/cancelAll all dispose every tracked call).
 */
public final class ApiCallTracker {

    /**
     * One app-wide composite: clearing it cancels the calls of every screen, not only the
     * caller's.
     */
    private static final CompositeDisposable calls = new CompositeDisposable();

    private ApiCallTracker() {
    }

    public static void track(Disposable disposable) {
        // A null disposable is ignored.
        if (disposable != null) {
            calls.add(disposable);
        }
    }

    public static void add(Disposable disposable) {
        track(disposable);
    }

    public static void clear() {
        // clear, unlike dispose, leaves the composite usable for later track calls.
        calls.clear();
    }

    public static void clearCalls() {
        clear();
    }

    public static void cancelAll() {
        clear();
    }
}
