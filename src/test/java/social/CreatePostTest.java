/*
 * Tests writing and editing social posts from the feed tab under Robolectric against a stub
 * server. The helpers stand in for the screens the app would start: the channel picker's result
 * and the media picker's callback are delivered by hand, and submit reads back the post the server
 * appended. The tests then check the stored post's fields and refresh the feed to find the new or
 * edited row.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.activities.SocialChannelPickActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import anniversary.SocialFeedFragment2;
import app.res.StringResourceIds;
import app.res.ViewIds;
import server.StubServer;
import start.AppHost;
import users.Picker;

/** Creating a post from the social tab's post button: channel, mention, link preview, picked image, tagged people. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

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
    public void postWithMentionLinkPreviewAndPickedImage() throws Exception {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        tab.postButton.performClick();
        PostFeedActivityNew post = AppHost.follow(PostFeedActivityNew.class);

        // A post needs a channel, so one is picked before the text is written.
        pickDesignChannel(post);

        // "@Be" asks the server for people; picking Ben inserts the mention.
        post.postTextEditor.setText("Hi ");
        // The cursor is placed right after "Hi " so that "@Be" is inserted at offset 3.
        post.postTextEditor.setSelection(3);
        post.postTextEditor.getText().insert(3, "@Be");
        // Waits until the suggestion list is visible and holds exactly one match.
        AppHost.runUntil(() -> post.suggestionsList.getVisibility() == View.VISIBLE && post.suggestionsList.getAdapter().getCount() == 1);
        post.suggestionsList.performItemClick(post.suggestionsList, 0, 0);
        post.postTextEditor.append(" see https://acme.test/brand");
        // The appended URL makes the app fetch a preview from the stub; the wait ends when the
        // preview's title is shown.
        AppHost.runUntil(() -> AppHost.texts(post.urlPreview).contains("Acme brand colours"));

        // The image comes back from the media picker the way the picker returns it.
        post.addMediaLayout.performClick();
        // The album picker start is only recorded, not launched; the pick is handed back through
        // its static callback instead.
        AppHost.started(AlbumActivity.class);
        // A four-byte temp file is enough, since the server's recorded size must equal it.
        File image = File.createTempFile("lunch", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        AlbumFile file = new AlbumFile();
        file.setPath(image.getPath());
        file.setMediaType(1);
        ArrayList<AlbumFile> picked = new ArrayList<>();
        picked.add(file);
        AlbumActivity.albumResultCallback.onResult(picked);

        JsonObject created = submit(post);
        assertTrue(created.get("postText").getAsString().contains("https://acme.test/brand"));
        // 12 is the id of the channel picked above; the tagged user with id 2 comes from the
        // mention.
        assertEquals(12, created.getAsJsonObject("channel").get("id").getAsInt());
        assertEquals(2, created.getAsJsonArray("taggedUsers").get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(created.get("urlPreview").getAsString().contains("Acme brand colours"));
        // The picked image went to its signed upload URL before the post named it.
        JsonObject media = StubServer.find(server.db.getAsJsonArray("media"), created.getAsJsonArray("media").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, media.get("uploads").getAsInt());
        assertEquals(4, media.get("size").getAsInt());
        // Refreshed, the feed lists the new post first, with the time it was posted.
        tab.onRefresh();
        int id = created.get("id").getAsInt();
        AppHost.runUntil(() -> SocialScreens.row(tab.feedRecyclerView, id) != null);
        assertEquals("Just now", SocialScreens.row(tab.feedRecyclerView, id).tvPostedDate.getText().toString());
    }

    @Test
    public void authorEditsAPostFromItsRowMenu() {
        // The post carries a link preview that the edit's text no longer has: the preview goes.
        StubServer.find(server.db.getAsJsonArray("posts"), "303").addProperty("urlPreview", "{\"title\":\"Acme brand colours\",\"url\":\"https://acme.test/brand\"}");
        SocialFeedFragment2 tab = SocialScreens.openTab();
        // Picking edit from the row's menu starts the editor with an intent describing the post.
        SocialScreens.menu(tab, SocialScreens.row(tab.feedRecyclerView, 303), StringResourceIds.edit);
        Intent edit = AppHost.started(PostFeedActivityNew.class);
        PostFeedActivityNew post = AppHost.launch(PostFeedActivityNew.class, edit);
        // The editor is prefilled with the post's current text; trim ignores surrounding
        // whitespace.
        assertEquals("Friday lunch is on the roof terrace this week.", post.postTextEditor.getText().toString().trim());

        post.postTextEditor.setText("Friday lunch moves to the canteen.");
        // Submit goes through the app bar menu item, the same way a tap on it would.
        post.appBar.getMenu().performIdentifierAction(ViewIds.action_submit, 0);
        JsonObject edited = StubServer.find(server.db.getAsJsonArray("posts"), "303");
        // Waits until the stored text has changed and the editor is finishing.
        AppHost.runUntil(() -> edited.get("postText").getAsString().startsWith("Friday lunch moves") && post.isFinishing());
        assertEquals("Friday lunch moves to the canteen.", edited.get("postText").getAsString().trim());
        assertFalse(edited.has("urlPreview"));
        // The feed takes the edited post from the editor's result.
        shadowOf(tab.getActivity()).receiveResult(edit, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        AppHost.settle();
        assertTrue(AppHost.texts(SocialScreens.row(tab.feedRecyclerView, 303)).contains("Friday lunch moves to the canteen."));
    }

    @Test
    public void peopleTaggedFromTheSearchShowOnThePostAndStayThroughItsEdit() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        tab.postButton.performClick();
        PostFeedActivityNew post = AppHost.follow(PostFeedActivityNew.class);
        post.tagUserLayout.performClick();
        Picker.pickBenAndCleo(post);
        // The chips' texts are compared as the list's string form, separator included.
        assertEquals("[Ben Ortiz,, Cleo Park]", AppHost.texts(post.taggedUsersChips).toString());

        pickDesignChannel(post);
        post.postTextEditor.setText("Welcome to the team");
        JsonObject created = submit(post);
        assertEquals(2, created.getAsJsonArray("taggedUsers").size());
        // Each user tagged this way is stored with mentionType 1.
        assertEquals(1, created.getAsJsonArray("taggedUsers").get(0).getAsJsonObject().get("mentionType").getAsInt());
        // The feed's row names both people.
        tab.onRefresh();
        int id = created.get("id").getAsInt();
        assertTrue(AppHost.runUntil(() -> SocialScreens.row(tab.feedRecyclerView, id) != null
                && AppHost.texts(SocialScreens.row(tab.feedRecyclerView, id)).toString().matches("(?s).*With (Cleo Park, Ben Ortiz|Ben Ortiz, Cleo Park).*")));

        // Editing the text restores both chips, and the saved edit keeps both tags.
        SocialScreens.menu(tab, SocialScreens.row(tab.feedRecyclerView, id), StringResourceIds.edit);
        // The editor is launched with the intent the menu recorded, then settled so the tagged
        // chips are restored.
        PostFeedActivityNew edit = AppHost.launch(PostFeedActivityNew.class, AppHost.started(PostFeedActivityNew.class));
        AppHost.settle();
        assertEquals("[Ben Ortiz,, Cleo Park]", AppHost.texts(edit.taggedUsersChips).toString());
        edit.postTextEditor.setText("Welcome to the team, both of you");
        edit.appBar.getMenu().performIdentifierAction(ViewIds.action_submit, 0);
        // created is the server's own stored post, so it changes in place when the edit is saved.
        AppHost.runUntil(() -> created.get("postText").getAsString().contains("both of you") && edit.isFinishing());
        assertEquals(2, created.getAsJsonArray("taggedUsers").size());
    }

    /** The channel comes from the channel picker's result. */
    private static void pickDesignChannel(PostFeedActivityNew post) {
        post.socialChannelView.performClick();
        Intent pick = AppHost.started(SocialChannelPickActivity.class);
        SocialChannelPickActivity picker = AppHost.launch(SocialChannelPickActivity.class, pick);
        // Channels load from the server, so the loop waits for the Design row to appear.
        AppHost.runUntil(() -> SocialScreens.rowWith(picker.channelsList, "Design") != null);
        SocialScreens.rowWith(picker.channelsList, "Design").performClick();
        // The channel reaches the post screen as RESULT_OK with the picker's own result intent.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Submits the post screen and returns the post the server stored. */
    private JsonObject submit(PostFeedActivityNew post) {
        post.appBar.getMenu().performIdentifierAction(ViewIds.action_submit, 0);
        JsonArray posts = server.db.getAsJsonArray("posts");
        int before = posts.size();
        AppHost.runUntil(() -> posts.size() > before);
        // The new post is taken to be the last element of the array once it has grown.
        return posts.get(posts.size() - 1).getAsJsonObject();
    }
}
