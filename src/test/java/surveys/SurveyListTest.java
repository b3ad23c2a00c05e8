/*
 * Checks the survey list against a stub server that JUnit starts before each test and stops after
 * it. The paging test grows the server's form list before any screen opens, so the app's first
 * fetch already sees fourteen forms. It then scrolls to the bottom and waits for the second page.
 * The search test opens the list's search action and follows a result to the welcome screen.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.InteractionListFragment;
import com.google.gson.JsonObject;

import anniversary.TabbedSearchFragment;
import app.res.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;
import server.StubServer;

/** The survey list opened from the home menu: newest first, the next page appended at the end; its search finds surveys. */
@RunWith(RobolectricTestRunner.class)
public class SurveyListTest {

    /**
     * Holds the server whose db JSON the tests edit and read; startServer sets it before each
     * test.
     */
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
    public void homeMenuOpensTheSurveyListAndScrollingAppendsTheNextPage() {
        // Ten forms older than those of the data file: 14 in all, more than a page holds.
        for (int i = 0; i < 10; i++) {
            // Copies the first form so each new one keeps every field the app reads; deepCopy
            // keeps the edits below off the original.
            JsonObject form = server.db.getAsJsonArray("forms").get(0).getAsJsonObject().deepCopy();
            form.addProperty("id", 600 + i);
            form.addProperty("title", "Old survey " + i);
            // %02d pads the day, so i = 0 gives day 01, the oldest; newest-first order puts that
            // form last, at index 13.
            form.addProperty("publishedOn", String.format("2026-11-%02dT09:00:00.000Z", i + 1));
            server.db.getAsJsonArray("forms").add(form);
        }
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        InteractionListFragment list = SurveyScreens.fragment(dashboard, InteractionListFragment.class);
        // Only ten of the fourteen arrive in the first page.
        assertEquals(10, list.interactions.size());
        assertEquals("Safety quiz", list.interactions.get(0).getTitle());
        assertEquals("Team pulse", list.interactions.get(1).getTitle());

        // Scrolling far past the end reaches the last card, which loads the next page; runUntil
        // then waits for the four older forms.
        list.interactionsList.scrollBy(0, 10000);
        AppHost.runUntil(() -> list.interactions.size() == 14);
        assertEquals(14, list.interactionsAdapter.getItemCount());
        assertEquals("Old survey 0", list.interactions.get(13).getTitle());
    }

    @Test
    public void theListsSearchFindsSurveysOnlyAndOpensOne() {
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        InteractionListFragment list = SurveyScreens.fragment(dashboard, InteractionListFragment.class);
        // The search item may not be in the menu yet, so wait for it before triggering it.
        AppHost.runUntil(() -> list.appBar.getMenu().findItem(ViewIds.action_search) != null);
        list.appBar.getMenu().performIdentifierAction(ViewIds.action_search, 0);
        TabbedSearchFragment search = SurveyScreens.fragment(dashboard, TabbedSearchFragment.class);
        AppHost.runUntil(() -> search.searchView != null);
        search.searchView.setQuery("quiz", false);
        AppHost.runUntil(() -> AppHost.texts(dashboard).contains("Safety quiz"));
        assertTrue(AppHost.texts(dashboard).contains("Two questions on fire safety."));
        assertFalse(AppHost.texts(dashboard).contains("Team pulse"));

        assertTrue(AppHost.click(dashboard, "Safety quiz"));
        ActivityInteractionWelcome welcome = AppHost.follow(ActivityInteractionWelcome.class);
        assertEquals(502, welcome.getIntent().getIntExtra("SELECTED_INTERACTION_ID", 0));
    }
}
