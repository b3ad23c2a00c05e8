package start;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.cybenex.app.activities.SplashScreen;
import com.cybenex.dashboard.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import server.StubServer;

/**
 * The start command (README): `mvn -q test -Dtest=StartScreen [-Dscreen=NAME] [-Ddomain=acme]`.
 * Starts the stub server and the launcher under Robolectric, signs in to the data file's hub,
 * prints the texts that the dashboard shows, and with -Dscreen opens the tab of that title first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        try {
            // Without -Ddomain the hub is "acme".
            DashboardActivity dashboard = signIn(System.getProperty("domain", "acme"));
            String screen = System.getProperty("screen");
            if (screen != null && !screen.isEmpty()) {
                // The dashboard keeps its tabs locked for a few seconds after building them.
                for (int i = 0; i < 5; i++) {
                    AppHost.settle();
                }
                // If the tab is still locked or missing, the click does nothing. The printout then
                // shows the dashboard as it is.
                AppHost.click(dashboard, screen);
            }
            AppHost.settle();
            print(dashboard);
        } finally {
            server.stop();
        }
    }

    /** Runs the launcher: names the hub's domain, continues, and follows it to the dashboard. */
    public static DashboardActivity signIn(String domain) {
        // The launcher starts without an intent, as the system would start it.
        SplashScreen splash = AppHost.launch(SplashScreen.class, null);
        ((EditText) splash.findViewById(ViewIds.splash_domain_input)).setText(domain);
        ((Button) splash.findViewById(ViewIds.splash_continue_button)).performClick();
        // follow returns null when the dashboard doesn't start within 20 seconds. The splash's
        // texts are printed then, to show where sign-in stopped.
        DashboardActivity dashboard = AppHost.follow(DashboardActivity.class);
        if (dashboard == null) {
            print(splash);
        }
        return dashboard;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppHost.texts(activity)) {
            System.out.println(text);
        }
    }
}
