/*
 * Checks the tabbed search screen opened from a toolbar's search icon. It covers the feed tab
 * (posts and contents), the users tab, a search started from the social tab, and a query cut to
 * one letter. `openSearch` waits for the toolbar's search item, taps it, and waits for the search
 * view before returning. Each test sets a query on that view and checks the texts on screen. Where
 * needed, it also reads the feed child fragment's list directly.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import anniversary.GlobalSearchFragment;
import anniversary.HomeFragment;
import anniversary.SocialFeedFragment2;
import anniversary.TabbedSearchFragment;
import app.res.ViewIds;
import com.cybenex.dashboard.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** Global search: the feed tab (posts and contents), the users tab, and the search of one tab only. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Started before and stopped after each test, giving every search the same seeded posts,
     * contents and users.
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

    /** Taps the search icon of the screen's toolbar and returns the search screen it opens. */
    private static TabbedSearchFragment openSearch(DashboardActivity dashboard, Supplier<Toolbar> toolbar) {
        // The supplier is called again on each check, since the screen and its toolbar menu may
        // not exist yet.
        Screens.until(() -> toolbar.get() != null && toolbar.get().getMenu().findItem(ViewIds.action_search) != null);
        toolbar.get().getMenu().performIdentifierAction(ViewIds.action_search, 0);
        TabbedSearchFragment search = Screens.shown(dashboard, TabbedSearchFragment.class);
        Screens.until(() -> search.searchView != null);
        return search;
    }

    @Test
    public void theFeedTabFindsPostsAndContents() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // From the home screen the search opens with the feed tab first.
        TabbedSearchFragment search = openSearch(dashboard, () -> Screens.shown(dashboard, HomeFragment.class).toolbar);
        search.searchView.setQuery("friday", false);
        // A post (its text) and a content (its caption) hold the word, newest first.
        assertTrue(Screens.shows(dashboard, "Friday lunch is on the roof terrace this week."));
        // The child fragment at index 0 is taken as the feed tab's results.
        GlobalSearchFragment feed = (GlobalSearchFragment) search.getChildFragmentManager().getFragments().get(0);
        // Scrolls 200 px per check until the content result appears below the post.
        assertTrue(Screens.until(() -> {
            feed.recyclerView.scrollBy(0, 200);
            return AppHost.texts(dashboard).contains("Winter party");
        }));
        // A content that lacks the word must not be listed.
        assertFalse(AppHost.texts(dashboard).contains("Quarterly update"));
    }

    @Test
    public void theUsersTabFindsPeopleByName() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        TabbedSearchFragment search = openSearch(dashboard, () -> Screens.shown(dashboard, HomeFragment.class).toolbar);
        // Page 1 of the pager is the users tab; it is selected before the query so the query goes
        // to people.
        search.viewPager.setCurrentItem(1);
        AppHost.settle();
        search.searchView.setQuery("cle", false);
        AppHost.settle();
        assertTrue(Screens.shows(dashboard, "Cleo Park"));
        assertFalse(AppHost.texts(dashboard).contains("Ben Ortiz"));
    }

    @Test
    public void theSocialTabsSearchFindsPostsOnly() {
        DashboardActivity dashboard = Screens.openTab("Social");
        // The social screen's app bar serves as the toolbar holding the search item.
        TabbedSearchFragment search = openSearch(dashboard, () -> Screens.shown(dashboard, SocialFeedFragment2.class).appBar);
        search.searchView.setQuery("friday", false);
        AppHost.settle();
        assertTrue(Screens.shows(dashboard, "Friday lunch is on the roof terrace this week."));
        // The content result does not appear here, so the social tab's search lists posts only.
        assertFalse(AppHost.texts(dashboard).contains("Winter party"));
    }

    @Test
    public void shorteningTheSearchToOneLetterClearsTheResults() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        TabbedSearchFragment search = openSearch(dashboard, () -> Screens.shown(dashboard, HomeFragment.class).toolbar);
        search.searchView.setQuery("friday", false);
        assertTrue(Screens.shows(dashboard, "Friday lunch is on the roof terrace this week."));
        // Setting one letter replaces the query without submitting it.
        search.searchView.setQuery("f", false);
        // One letter sends no search: the results go and the prompt comes back.
        assertTrue(Screens.shows(dashboard, "Error empty search content"));
        assertFalse(AppHost.texts(dashboard).contains("Friday lunch is on the roof terrace this week."));
        // The feed's backing list is emptied too, not only hidden from view.
        assertEquals(0, ((GlobalSearchFragment) search.getChildFragmentManager().getFragments().get(0)).feeds.size());
    }
}
