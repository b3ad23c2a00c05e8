/*
 * Drives two posting flows through the real screens under Robolectric, against a stub server
 * started before each test and stopped after it. The first test gives a recognition from the home
 * tab's add menu. It checks that a submit without a message is refused and sends nothing, then
 * that the refreshed recognition tab lists the new entry ahead of any other recognition, with both
 * colleagues. The second test posts a story from the Stories list. It checks the refusal without a
 * title, the story stored on the server, and the refreshed list's order. The helpers in Screens
 * and AppHost do the waiting: runUntil polls a condition and settle lets pending work run.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import anniversary.HomeFragment;
import anniversary.RecognitionFragment;

import app.contentlist.ContentListFragment;
import app.dialogs.RecognitionDialog;
import app.res.ViewIds;

import com.cybenex.base.model.UserData;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.google.gson.JsonObject;

import item.TourOverlayHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import start.AppHost;
import users.Picker;

/** Giving a recognition and posting a story, from the start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * A fresh server for each test, so the stored lists read from it hold only what it starts with
     * plus what that test posts.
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
    public void recognitionGivenToTwoColleaguesLeadsTheRecognitionTab() {
        // Signs in and keeps clicking the home tab title until the home fragment is the one
        // showing, since the tabs stay locked for a while after sign-in.
        DashboardActivity dashboard = Screens.tab("Menu title home", HomeFragment.class);
        HomeFragment home = Screens.shown(dashboard, HomeFragment.class);
        AppHost.runUntil(() -> {
            // The tours lock the menu a while after it loads.
            AppHost.settle();
            TourOverlayHelper.active = false;
            return home.menuItems.size() > 1;
        });
        // The add button opens the action menu, and settle lets it lay out before clickChild
        // searches its children by text.
        home.addButton.performClick();
        AppHost.settle();
        clickChild(home.actionButtonsLayout, "Kudos");
        // follow returns the activity that the click started, the recognition form whose fields
        // the next steps use.
        HEPostRecognition give = AppHost.follow(HEPostRecognition.class);
        give.usersView.performClick();
        Picker.pickBenAndCleo(give);
        give.typeView.performClick();
        // Waiting for the type dialog first keeps the following item click off any earlier dialog;
        // position 1 picks the second entry of its list.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // After the type is chosen, the dialog fragment tagged recognition_type has to be
        // confirmed before the form shows the choice.
        AppHost.settle();
        ((RecognitionDialog) give.getSupportFragmentManager().findFragmentByTag("recognition_type")).submitButton.performClick();
        AppHost.settle();
        // The form now shows both picked names joined by a comma, plus the chosen type.
        assertTrue(AppHost.texts(give).containsAll(List.of("Ben Ortiz, Cleo Park", "Above and beyond")));
        // Without a message the screen refuses: the field says so and nothing is sent.
        give.submitButton.performClick();
        AppHost.settle();
        assertNotNull(give.messageInput.getError());
        // The server still holds the two recognitions it started with, so the refused submit
        // posted nothing.
        assertEquals(2, server.list("recognitions").size());
        give.messageInput.setText("Thanks for the launch party");
        give.submitButton.performClick();
        // The form closing is taken as the sign that the post went through, and a form that never
        // closes fails this assert.
        assertTrue(AppHost.runUntil(give::isFinishing));

        // The recognition tab, pulled to refresh, lists it first with the two colleagues.
        AppHost.runUntil(() -> {
            TourOverlayHelper.active = false;
            return AppHost.click(dashboard, "Recognition") && Screens.shown(dashboard, RecognitionFragment.class) != null;
        });
        RecognitionFragment tab = Screens.shown(dashboard, RecognitionFragment.class);
        // Refresh reloads from the server, and the wait below watches the loaded contents for the
        // new message before any row is read.
        tab.onRefresh();
        AppHost.runUntil(() -> tab.contents.stream().anyMatch(c -> "Thanks for the launch party".equals(c.getDescription())));
        View row = null;
        // Walks rows from the top until one shows the message. A row showing "Recognized by"
        // before that is another recognition placed earlier, and it fails the assert. The loop
        // only ends once the row is found.
        for (int i = 0; row == null; i++) {
            List<String> texts = AppHost.texts(Screens.row(tab.recyclerView, i));
            row = texts.contains("Thanks for the launch party") ? Screens.row(tab.recyclerView, i) : null;
            assertFalse("no recognition comes before it", row == null && texts.contains("Recognized by"));
        }
        // The row shows the giver, the type and the points awarded.
        assertTrue(AppHost.texts(row).containsAll(List.of("Ada L.", "Above and beyond", "20 points")));
        List<String> recognized = new ArrayList<>();
        for (UserData user : AppHost.first(row, RecognizedUserView.class).getRecognizedUserList()) {
            recognized.add(user.getFirstName());
        }
        // First names come in the order the recognized-user view holds them, which must match the
        // picking order.
        assertEquals(List.of("Ben", "Cleo"), recognized);
    }

    @Test
    public void storyPostedFromTheStoriesListIsListedThere() {
        ContentListFragment stories = Screens.homeMenu("Stories", ContentListFragment.class);
        // The post-story toolbar item has to exist and be visible before the action is fired by
        // its id.
        AppHost.runUntil(() -> stories.postStoryItem != null && stories.postStoryItem.isVisible());
        stories.toolbar.getMenu().performIdentifierAction(ViewIds.action_post_story, 0);
        HEPostStory post = AppHost.follow(HEPostStory.class);
        post.storyInput.setText("We collected 40 boxes for the food bank.");
        // Without a title the screen refuses: the field says so and nothing is sent.
        post.submitButton.performClick();
        AppHost.settle();
        assertNotNull(post.titleInput.getError());
        // A refused submit also leaves the screen open.
        assertFalse(post.isFinishing());
        post.titleInput.setText("Food drive");
        post.submitButton.performClick();
        assertTrue(AppHost.runUntil(post::isFinishing));
        // The newest stored content is the last entry of the server's contents list.
        JsonObject story = server.list("contents").get(server.list("contents").size() - 1).getAsJsonObject();
        assertEquals("Food drive", story.get("title").getAsString());

        // The list, pulled to refresh, shows it first.
        stories.onRefresh();
        AppHost.runUntil(() -> AppHost.texts(stories.getView()).contains("Food drive"));
        assertTrue(AppHost.texts(stories.getView()).contains("We collected 40 boxes for the food bank."));
        // After the sort header: the new story, then the older one.
        assertEquals("Food drive", stories.contentList.get(1).getTitle());
        assertEquals("Our first hackathon", stories.contentList.get(2).getTitle());
    }

    /** Clicks the child of the layout showing the text (the action menu's entries repeat the menu strip's titles). */
    private static void clickChild(ViewGroup layout, String text) {
        // Each child is cast to TextView, so a child of another type would throw
        // ClassCastException. The first child whose text matches is clicked, and no match ends in
        // the AssertionError below.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (text.equals(((TextView) layout.getChildAt(i)).getText().toString())) {
                layout.getChildAt(i).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("the action menu has no " + text);
    }
}
