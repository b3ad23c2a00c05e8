/*
 * Opens surveys from the notifications tab against a stub server started before and stopped after
 * each test. One test adds a survey notification to the server's list before signing in. The other
 * taps a notification from the data file that opens an action list. Both follow the welcome screen
 * and check that it got id 502.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import actionlist.ActionListFragment;
import start.AppHost;
import server.StubServer;

/** A survey reached from the notifications tab: a notification of that survey, or a campaign's action list. */
@RunWith(RobolectricTestRunner.class)
public class SurveyNotificationTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSurveysNotificationOpensItsWelcomePage() {
        // Clickable and unviewed, with one campaign of type survey whose formId is 502, the id the
        // welcome screen must receive.
        server.list("notifications").add(JsonParser.parseString("{\"id\": 105, \"title\": \"A quiz for you\", \"isClickable\": true, "
                + "\"viewed\": false, \"createdTime\": \"2026-12-13T07:00:00.000Z\", \"campaign\": [{\"id\": 5, \"type\": \"survey\", \"formId\": 502}]}"));
        SurveyScreens.openNotification("A quiz for you");
        ActivityInteractionWelcome welcome = AppHost.follow(ActivityInteractionWelcome.class);
        assertEquals(502, welcome.getIntent().getIntExtra("SELECTED_INTERACTION_ID", 0));
        // The title loads after the screen starts, so wait for it.
        AppHost.runUntil(() -> AppHost.texts(welcome).contains("Safety quiz"));
        assertTrue(AppHost.texts(welcome).contains("Safety quiz"));
    }

    @Test
    public void aSurveyInACampaignsActionListOpensItsWelcomePage() {
        DashboardActivity dashboard = SurveyScreens.openNotification("Team lunch on Friday");
        // Blocks until the action list fragment is in the dashboard.
        SurveyScreens.fragment(dashboard, ActionListFragment.class);
        AppHost.runUntil(() -> AppHost.texts(dashboard).contains("Safety quiz"));
        assertTrue(AppHost.click(dashboard, "Safety quiz"));
        ActivityInteractionWelcome welcome = AppHost.follow(ActivityInteractionWelcome.class);
        assertEquals(502, welcome.getIntent().getIntExtra("SELECTED_INTERACTION_ID", 0));
        // Waits for the start button before reading the screen's texts.
        AppHost.runUntil(() -> welcome.btnStartInteraction.getVisibility() == android.view.View.VISIBLE);
        assertTrue(AppHost.texts(welcome).contains("Safety quiz"));
    }
}
