/*
 * Opens a post's detail from its row on the social tab and checks that like and unlike,
 * translation, flag and delete change both the detail and the StubServer's posts. open keeps the
 * tab it opened in the tab field, so the flag and delete tests can also check the tab's list after
 * acting in the detail. post reads the server's live posts array. The server is started before
 * each test and stopped after it.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import anniversary.SocialFeedDetailsFragment;
import anniversary.SocialFeedFragment2;
import app.dialogs.FlagDialog;
import app.res.ViewIds;
import dialogs.CustomAlertDialog;
import server.StubServer;
import start.AppHost;

/** A post's detail, opened from its row on the social tab: like and unlike, translate, flag, delete. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    private StubServer server;
    /**
     * Set by open; null until a test opens a detail.
     */
    private SocialFeedFragment2 tab;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void likeAndUnlikeChangeTheCount() {
        SocialFeedDetailsFragment detail = open(301);
        // The like summary before the like, compared again after the unlike.
        String before = detail.likeUsersView.getText().toString();
        detail.likeLayout.performClick();
        // 3 is the seeded count plus this user's like; the wait also needs the detail's feed to
        // report not pinned.
        AppHost.runUntil(() -> post(301).get("likeCount").getAsInt() == 3 && !detail.feed.isPinned());
        assertTrue(post(301).get("liked").getAsBoolean());
        assertEquals(3, detail.feed.getLikeCount());
        // A count of 3 with the user among the likers reads as the user plus the other two.
        assertEquals("You + 2 Others", detail.likeUsersView.getText().toString());

        // Lets the first like settle before the second click, which unlikes.
        AppHost.settle();
        detail.likeLayout.performClick();
        AppHost.runUntil(() -> post(301).get("likeCount").getAsInt() == 2 && !detail.feed.isPinned());
        assertFalse(post(301).get("liked").getAsBoolean());
        // The unlike brings the count back to 2 and the summary back to its first text.
        assertEquals(before, detail.likeUsersView.getText().toString());
    }

    @Test
    public void translationShowsAndAFlagReachesTheServer() {
        SocialFeedDetailsFragment detail = open(300);
        // The first click asks the server for the post's translation.
        detail.descriptionView.translateView.performClick();
        AppHost.runUntil(() -> AppHost.texts(detail.getView()).contains("Hi team! The office closes at three on Friday."));
        assertTrue(AppHost.texts(detail.getView()).contains("Hi team! The office closes at three on Friday."));
        // "See original" brings the Spanish back; the label then offers the translation again.
        String original = "\u00a1Hola equipo! La oficina cierra el viernes a las tres.";
        // Each click on the label toggles between the translation and the original, so the screen
        // is let settle between clicks.
        AppHost.settle();
        detail.descriptionView.translateView.performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(detail.getView()).contains(original)));
        assertFalse(AppHost.texts(detail.getView()).contains("Hi team! The office closes at three on Friday."));
        AppHost.settle();
        detail.descriptionView.translateView.performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(detail.getView()).contains("Hi team! The office closes at three on Friday.")));

        // Someone else's post offers Flag in the menu; the flag dialog sends the reason.
        detail.toolbar.getMenu().performIdentifierAction(ViewIds.action_flag, 0);
        AppHost.settle();
        // The flag dialog is found in the activity's fragment manager under its class name as tag.
        FlagDialog flag = (FlagDialog) detail.getActivity().getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        flag.tvComment.setText("Not for this channel");
        flag.sendButton.performClick();
        // has is checked first because the post has no flagged field until it is flagged.
        AppHost.runUntil(() -> post(300).has("flagged") && post(300).get("flagged").getAsBoolean());
        assertEquals("Not for this channel", post(300).get("flagComment").getAsString());
        // The flag's answer takes the post's place, in the detail and in the tab's list: author and all.
        assertTrue(AppHost.runUntil(() -> detail.feed.isFlagged()));
        assertEquals("Cleo", detail.feed.getCreatedBy().getFirstName());
        assertTrue(AppHost.runUntil(() -> tab.feedList.stream().anyMatch(p -> p != null && p.getPostId() == 300
                && p.isFlagged() && "Cleo".equals(p.getCreatedBy().getFirstName()))));
    }

    @Test
    public void authorDeletesThePostAfterConfirming() {
        SocialFeedDetailsFragment detail = open(303);
        // Runs the toolbar's delete item; only the post's author gets this action.
        detail.toolbar.getMenu().performIdentifierAction(ViewIds.action_delete, 0);
        AppHost.settle();
        // The latest dialog is the delete confirmation, and its OK button sends the delete.
        CustomAlertDialog confirm = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        confirm.okButton.performClick();
        // Waits until the server has dropped the post and the tab's list has lost it.
        AppHost.runUntil(() -> post(303) == null && tab.feedList.stream().noneMatch(p -> p != null && p.getPostId() == 303));
        assertNull(post(303));
        assertTrue(tab.feedList.stream().noneMatch(p -> p != null && p.getPostId() == 303));
    }

    @Test
    public void aPostSentWithoutPermissionsOpensItsCommentsFromTheDetail() {
        // Removed on the server before the detail loads, so the detail is built from a post
        // without permissions.
        post(301).remove("permissions");
        SocialFeedDetailsFragment detail = open(301);
        // The comment count opens the comments screen.
        detail.commentCountView.performClick();
        assertNotNull(AppHost.started(CommentsAndLikesActivity.class));
    }

    /** Opens the social tab and the detail of the post from its row. */
    private SocialFeedDetailsFragment open(int postId) {
        // Keeps the tab in the field, so tests can check its list after acting in the detail.
        tab = SocialScreens.openTab();
        // Clicking the row's outer layout opens the detail.
        SocialScreens.row(tab.feedRecyclerView, postId).llSocialFeedParent.performClick();
        DashboardActivity dashboard = (DashboardActivity) tab.getActivity();
        // The detail loads its post from the server, so the wait needs its feed as well as the
        // fragment.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedDetailsFragment
                && ((SocialFeedDetailsFragment) dashboard.getCurrentFragment()).feed != null);
        SocialFeedDetailsFragment detail = (SocialFeedDetailsFragment) dashboard.getCurrentFragment();
        // Lets the loaded post finish binding before the test acts on the detail's views.
        AppHost.settle();
        return detail;
    }

    /**
     * Null when the server holds no post with this id, as after the delete.
     */
    private JsonObject post(int id) {
        return StubServer.find(server.db.getAsJsonArray("posts"), String.valueOf(id));
    }
}
