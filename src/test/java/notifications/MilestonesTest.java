package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;


import anniversary.AnniversaryFragment;
import anniversary.BirthdayFragment;
import anniversary.MilestoneSearchFragment;
import anniversary.RecognitionFragment;
import app.dashboard.adapters.AnniversaryAdapter;
import app.dashboard.adapters.BirthdayAdapter;
import app.res.ViewIds;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.views.AnniversaryView;
import com.cybenex.dashboard.views.BirthdayView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import start.AppHost;

/** Birthdays and work anniversaries: the lists (from the recognition tab's cards), search, celebrate and wish. */
@RunWith(RobolectricTestRunner.class)
public class MilestonesTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the recognition tab and taps Ben's milestone card of the kind (birthday or anniversary). */
    private static DashboardActivity openList(Class<? extends BirthdayView> kind) {
        DashboardActivity dashboard = Screens.openTab("Recognition");
        RecognitionFragment tab = Screens.shown(dashboard, RecognitionFragment.class);
        BirthdayView[] card = new BirthdayView[1];
        Screens.until(() -> {
            tab.recyclerView.scrollBy(0, 300);
            card[0] = find(tab.recyclerView, kind);
            return card[0] != null;
        });
        card[0].mainLayout.performClick();
        return dashboard;
    }

    private static BirthdayView find(View view, Class<? extends BirthdayView> kind) {
        if (view.getClass() == kind && "Ben Ortiz".contentEquals(((BirthdayView) view).nameView.getText())) {
            return (BirthdayView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BirthdayView found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BirthdayAdapter.BirthdayHolder rowOf(BirthdayFragment list, String name) {
        for (int i = 0; i < list.contents.size(); i++) {
            if (list.contents.get(i) != null && list.contents.get(i).getRecognizedUsers().get(0).getFirstName().equals(name)) {
                return (BirthdayAdapter.BirthdayHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private JsonObject milestone(int id) {
        return StubServer.find(server.list("milestones"), String.valueOf(id));
    }

    @Test
    public void aBirthdayCardOpensTheBirthdaysList() {
        DashboardActivity dashboard = openList(BirthdayView.class);
        Screens.shown(dashboard, BirthdayFragment.class);
        assertTrue(Screens.shows(dashboard, "Ben Ortiz"));
        assertTrue(Screens.shows(dashboard, "Cleo Park"));
        assertTrue(Screens.shows(dashboard, "Birthday title"));
    }

    @Test
    public void anAnniversaryCardOpensTheAnniversariesList() {
        DashboardActivity dashboard = openList(AnniversaryView.class);
        Screens.shown(dashboard, AnniversaryFragment.class);
        assertTrue(Screens.shows(dashboard, "Ben Ortiz"));
        assertTrue(Screens.shows(dashboard, "Cleo Park"));
        assertTrue(Screens.shows(dashboard, "Anniversary title"));
    }

    @Test
    public void searchFindsBirthdaysByName() {
        DashboardActivity dashboard = openList(BirthdayView.class);
        BirthdayFragment list = Screens.shown(dashboard, BirthdayFragment.class);
        Screens.until(() -> list.toolbar.getMenu().findItem(ViewIds.action_search) != null);
        list.toolbar.getMenu().performIdentifierAction(ViewIds.action_search, 0);
        MilestoneSearchFragment search = Screens.shown(dashboard, MilestoneSearchFragment.class);
        Screens.until(() -> search.searchView != null);
        search.searchView.setQuery("cle", false);
        AppHost.settle();
        assertTrue(Screens.shows(dashboard, "Cleo Park"));
        assertFalse(AppHost.texts(dashboard).contains("Ben Ortiz"));
    }

    @Test
    public void celebratingAnAnniversaryCountsTheLikeAndMarksTheRow() {
        DashboardActivity dashboard = openList(AnniversaryView.class);
        AnniversaryFragment list = Screens.shown(dashboard, AnniversaryFragment.class);
        Screens.until(() -> holderOf(list, "Ben") != null);
        holderOf(list, "Ben").likeLayout.performClick();
        assertTrue(Screens.until(() -> milestone(653).get("liked").getAsBoolean()));
        assertEquals(1, milestone(653).get("likeCount").getAsInt());
        // The row takes the server's answer: liked, with the new count.
        assertTrue(Screens.until(() -> contentOf(list, "Ben").isLiked()));
        assertEquals(1, contentOf(list, "Ben").getLikeCount());
    }

    private static Content contentOf(AnniversaryFragment list, String name) {
        for (Content c : list.contents) {
            if (c != null && c.getRecognizedUsers().get(0).getFirstName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static AnniversaryAdapter.AnniversaryHolder holderOf(AnniversaryFragment list, String name) {
        Content content = contentOf(list, name);
        return content == null ? null
                : (AnniversaryAdapter.AnniversaryHolder) list.recyclerView.findViewHolderForAdapterPosition(list.contents.indexOf(content));
    }

    @Test
    public void aWishIsPostedAsACommentAndThanked() {
        DashboardActivity dashboard = openList(BirthdayView.class);
        BirthdayFragment list = Screens.shown(dashboard, BirthdayFragment.class);
        Screens.until(() -> rowOf(list, "Ben") != null);
        rowOf(list, "Ben").commentLayout.performClick();
        AppHost.settle();
        View wish = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText text = firstOf(wish, EditText.class);
        text.setText("Happy birthday, Ben!");
        firstOf(wish, Button.class).performClick();
        assertTrue(Screens.until(() -> server.list("comments").toString().contains("Happy birthday, Ben!")));
        assertEquals(1, milestone(652).get("commentCount").getAsInt());
        AppHost.settle();
        assertEquals("Birthday wish success msg: Ben Ortiz", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
