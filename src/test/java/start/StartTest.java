package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;

import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.SplashScreen;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.dashboard.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import navigation.TabItem;
import preferences.AppPreferences;
import server.StubServer;

/** The start: the launcher signs in to the data file's hub and the dashboard shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started before each test and stopped after it, even when the test fails,
        // so edits a test makes to server.db are made on that test's server.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensTheDashboardWithTheHubsTabsAndBadges() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        assertNotNull("the dashboard is started", dashboard);
        AHBottomNavigation tabs = dashboard.getBottomNavigationView();
        // Tabs arrive only after the hub has loaded, so reading ids before all five exist would
        // give a partial list.
        AppHost.runUntil(() -> tabs.getItems().size() == 5);
        List<Integer> types = new ArrayList<>();
        for (TabItem tab : tabs.getItems()) {
            types.add(tab.getId());
        }
        // The hub's tabs by position (content, social, chat, recognition), notifications last.
        assertEquals(List.of(0, 1, 2, 3, 4), types);
        // The greeting names the signed-in user of the data file.
        assertTrue(String.join(" ", AppHost.texts(dashboard)).contains("Ada"));
        // The data file has unseen notifications and unread chats: both tabs show a badge.
        AppHost.runUntil(() -> badge(tabs, 4).getVisibility() == View.VISIBLE);
        // Only the notifications badge is waited for above, so the chat badge is expected to be
        // visible by the same time.
        assertEquals(View.VISIBLE, badge(tabs, 2).getVisibility());
        assertEquals(View.VISIBLE, badge(tabs, 4).getVisibility());
        assertEquals(View.GONE, badge(tabs, 1).getVisibility());
    }

    @Test
    public void termsGateAcceptsOrSignsOut() {
        // This has to be set before sign-in, because the terms screen is expected to be started
        // during sign-in.
        server.db.getAsJsonObject("tos").addProperty("accepted", false);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        Intent gate = AppHost.started(TermsOfServiceActivity.class);
        assertNotNull("unaccepted terms open the terms screen", gate);

        // Launching from the very intent the dashboard started lets receiveResult below match the
        // result to the dashboard's request.
        TermsOfServiceActivity terms = AppHost.launch(TermsOfServiceActivity.class, gate);
        // Accept shows once the terms are on screen.
        assertTrue(AppHost.runUntil(() -> terms.findViewById(ViewIds.btnAcceptTos).isShown()));
        terms.findViewById(ViewIds.btnAcceptTos).performClick();
        AppHost.runUntil(terms::isFinishing);
        // Accepting is sent to the server (POST tos/{id}) and the screen reports success.
        assertTrue(server.db.getAsJsonObject("tos").get("accepted").getAsBoolean());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // This replays the terms screen's result on the dashboard, and RESULT_OK must leave the
        // dashboard open.
        shadowOf(dashboard).receiveResult(gate, Activity.RESULT_OK, new Intent());
        assertFalse(dashboard.isFinishing());

        // Declining signs the user out and goes back to the start.
        shadowOf(dashboard).receiveResult(gate, Activity.RESULT_CANCELED, new Intent());
        assertTrue(dashboard.isFinishing());
        assertFalse(AppPreferences.isLoggedIn);
        assertNotNull(AppHost.started(SplashScreen.class));
    }

    private static View badge(AHBottomNavigation tabs, int index) {
        // This relies on AHBottomNavigation's layout: each tab is a ViewGroup whose second child
        // is the badge view.
        return ((ViewGroup) tabs.getChildAt(index)).getChildAt(1);
    }
}
