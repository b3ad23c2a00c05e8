/*
 * Checks the birthday and work-anniversary screens reached from milestone cards on the recognition
 * tab, against a stub server that each test starts fresh. The helpers `card`, `find` and
 * `openList` scroll the recognition list until a card of the exact view class and name is found,
 * then tap it to open its list. `rowOf`, `contentOf` and `holderOf` map a first name to a row of
 * an opened list, which the tests tap. Each tap is then confirmed twice: on the server's stored
 * milestone, read through `milestone`, and on the row's own content. `Screens.until` polls
 * throughout, because the app's server calls finish later.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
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

    /**
     * Set before each test and stopped after it, so likes and comments one test sends never reach
     * another.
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

    /** Opens the recognition tab and taps Ben's milestone card of the kind (birthday or anniversary). */
    private static DashboardActivity openList(Class<? extends BirthdayView> kind) {
        // Ben's card is the one tapped because both of its lists are expected to hold him.
        BirthdayView card = card(kind, "Ben Ortiz");
        card.mainLayout.performClick();
        // The card lives inside the dashboard, so its context is the activity the list screen
        // opens in.
        return (DashboardActivity) card.getContext();
    }

    /** Opens the recognition tab and scrolls to the person's milestone card of the kind. */
    private static BirthdayView card(Class<? extends BirthdayView> kind, String name) {
        DashboardActivity dashboard = Screens.openTab("Recognition");
        RecognitionFragment tab = Screens.shown(dashboard, RecognitionFragment.class);
        // A one-slot array, because the polling lambda can only capture effectively final locals
        // yet must hand the found card back.
        BirthdayView[] card = new BirthdayView[1];
        Screens.until(() -> {
            card[0] = find(tab.recyclerView, kind, name);
            if (card[0] == null) {
                // Scrolls 300 px further each time the check misses, so repeated checks walk down
                // the list until the card is bound.
                tab.recyclerView.scrollBy(0, 300);
            }
            return card[0] != null;
        });
        return card[0];
    }

    private static BirthdayView find(View view, Class<? extends BirthdayView> kind, String name) {
        // Matches the exact class rather than using instanceof, so asking for `BirthdayView.class`
        // skips `AnniversaryView` cards, which pass as `BirthdayView` subtypes.
        if (view.getClass() == kind && name.contentEquals(((BirthdayView) view).nameView.getText())) {
            return (BirthdayView) view;
        }
        // Depth-first in child order; the first match wins, and null comes back when no descendant
        // matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BirthdayView found = find(((ViewGroup) view).getChildAt(i), kind, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BirthdayAdapter.BirthdayHolder rowOf(BirthdayFragment list, String name) {
        for (int i = 0; i < list.contents.size(); i++) {
            // Null entries are skipped. A row matches on the first name of its first recognized
            // user.
            if (list.contents.get(i) != null && list.contents.get(i).getRecognizedUsers().get(0).getFirstName().equals(name)) {
                // Null when that position is not laid out yet, which is why callers poll until the
                // holder appears.
                return (BirthdayAdapter.BirthdayHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private JsonObject milestone(int id) {
        // Reads the server's own stored record, so assertions see what the app actually sent, not
        // what it shows.
        return StubServer.find(server.list("milestones"), String.valueOf(id));
    }

    @Test
    public void todaysBirthdayCardShowsItsDateCelebratesCommentsAndOpensTheBirthdaysList() {
        // Cleo's birthday (651) is the data file's "today".
        BirthdayView card = card(BirthdayView.class, "Cleo Park");
        DashboardActivity dashboard = (DashboardActivity) card.getContext();
        assertEquals(View.VISIBLE, card.dateView.getVisibility());
        assertFalse(card.dateView.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, card.likeLayout.getVisibility());
        assertEquals(View.VISIBLE, card.commentLayout.getVisibility());
        card.likeLayout.performClick();
        // Liking travels to the server asynchronously, so the flag is polled before the count is
        // checked.
        assertTrue(Screens.until(() -> milestone(651).get("liked").getAsBoolean()));
        assertEquals(1, milestone(651).get("likeCount").getAsInt());
        card.commentLayout.performClick();
        Intent comments = AppHost.started(RecognitionCommentsAndLikesActivity.class);
        // The default of 0 makes a missing id extra fail here instead of passing.
        assertEquals(651, comments.getIntExtra("extra_id", 0));
        assertTrue(comments.getBooleanExtra("extra_is_for_comment", false));
        // The main layout opens the list, while the like and comment layouts act on the card
        // itself.
        card.mainLayout.performClick();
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
    public void celebratingAnAnniversaryCountsTheLikeAndMarksTheRowAndCanBeTakenBackAndGivenAgain() {
        DashboardActivity dashboard = openList(AnniversaryView.class);
        AnniversaryFragment list = Screens.shown(dashboard, AnniversaryFragment.class);
        // The anniversary list loads after the screen appears, so Ben's row is awaited before it
        // is tapped.
        Screens.until(() -> holderOf(list, "Ben") != null);
        // Celebrate, un-celebrate, celebrate again: each tap reaches the server once the row has its answer.
        for (boolean liked : new boolean[] {true, false, true}) {
            // The holder is fetched again on each pass, since the row may be rebound after the
            // previous reply.
            holderOf(list, "Ben").likeLayout.performClick();
            // The three passes expect liked true, false, true and a count of 1, 0, 1, so each tap
            // toggles once on the server.
            assertTrue(Screens.until(() -> milestone(653).get("liked").getAsBoolean() == liked));
            assertEquals(liked ? 1 : 0, milestone(653).get("likeCount").getAsInt());
            // The row takes the server's answer: the new state, with the new count.
            assertTrue(Screens.until(() -> contentOf(list, "Ben").isLiked() == liked));
            assertEquals(liked ? 1 : 0, contentOf(list, "Ben").getLikeCount());
        }
    }

    private static Content contentOf(AnniversaryFragment list, String name) {
        // Returns the first non-null entry whose first recognized user has that first name, or
        // null.
        for (Content c : list.contents) {
            if (c != null && c.getRecognizedUsers().get(0).getFirstName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static AnniversaryAdapter.AnniversaryHolder holderOf(AnniversaryFragment list, String name) {
        Content content = contentOf(list, name);
        // The position comes from the content's index in the list. The holder is null while the
        // row is unbound, and so is the result when no content matches.
        return content == null ? null
                : (AnniversaryAdapter.AnniversaryHolder) list.recyclerView.findViewHolderForAdapterPosition(list.contents.indexOf(content));
    }

    @Test
    public void todaysBirthdayIsCelebratedAndAWishIsPostedAsACommentAndThanked() {
        DashboardActivity dashboard = openList(BirthdayView.class);
        BirthdayFragment list = Screens.shown(dashboard, BirthdayFragment.class);
        // Cleo's birthday (651) is the data file's "today".
        Screens.until(() -> rowOf(list, "Cleo") != null);
        rowOf(list, "Cleo").likeLayout.performClick();
        assertTrue(Screens.until(() -> milestone(651).get("liked").getAsBoolean()));
        assertEquals(1, milestone(651).get("likeCount").getAsInt());
        // Awaited again because the like reply may rebind Cleo's row before the comment tap.
        Screens.until(() -> rowOf(list, "Cleo") != null);
        rowOf(list, "Cleo").commentLayout.performClick();
        AppHost.settle();
        // The wish form opens as the latest dialog, and its decor view is searched for the input.
        View wish = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText text = firstOf(wish, EditText.class);
        text.setText("Happy birthday, Cleo!");
        // The first Button found depth-first in the dialog is taken as the send button.
        firstOf(wish, Button.class).performClick();
        // The count first: the comments list is read only once the server has added to it.
        assertTrue(Screens.until(() -> milestone(651).get("commentCount").getAsInt() == 1));
        // The server's comment list must hold the exact wish text that was typed.
        assertTrue(server.list("comments").toString().contains("Happy birthday, Cleo!"));
        AppHost.settle();
        assertEquals("Birthday wish success msg: Cleo Park", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T firstOf(View view, Class<T> type) {
        // Uses isInstance, so subclasses match too, unlike the exact-class check in `find`.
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
