package notifications;

import androidx.fragment.app.Fragment;

import anniversary.HomeFragment;
import com.cybenex.dashboard.activities.DashboardActivity;

import java.util.function.BooleanSupplier;

import start.AppHost;
import start.StartScreen;

/** This part's steps through the app: sign in, open a tab, wait for the screen the app navigates to. */
final class Screens {

    private Screens() {
    }

    /** Signs in and opens the dashboard tab of that title (not the home tab) once the dashboard unlocks its tabs. */
    static DashboardActivity openTab(String title) {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // The dashboard keeps its tabs locked for a few seconds after building them (and may build them twice).
        until(() -> dashboard.getBottomNavigationView().isClickable() && AppHost.click(dashboard, title)
                && dashboard.getCurrentFragment() != null && !(dashboard.getCurrentFragment() instanceof HomeFragment));
        return dashboard;
    }

    /** Waits until the dashboard shows a screen of the type, and returns it. */
    static <T extends Fragment> T shown(DashboardActivity dashboard, Class<T> type) {
        // If the wait runs out, the cast below throws ClassCastException for a screen of another
        // type, or returns null when no screen is shown.
        until(() -> type.isInstance(dashboard.getCurrentFragment()));
        return type.cast(dashboard.getCurrentFragment());
    }

    /**
     * True once some view's text equals the given text exactly; false after three waits without
     * it.
     */
    static boolean shows(DashboardActivity dashboard, String text) {
        return until(() -> AppHost.texts(dashboard).contains(text));
    }

    /** AppHost.runUntil with up to three of its waits, for a machine under load. */
    static boolean until(BooleanSupplier condition) {
        // Stops at the first wait that succeeds; three failed waits give false rather than an
        // exception, so callers must assert the result.
        for (int i = 0; i < 3; i++) {
            if (AppHost.runUntil(condition)) {
                return true;
            }
        }
        return false;
    }
}
