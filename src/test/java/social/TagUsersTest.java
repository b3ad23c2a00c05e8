package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.activities.SocialChannelPickActivity;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anniversary.SocialFeedFragment2;
import app.res.ViewIds;
import server.StubServer;
import start.AppHost;
import users.Picker;

/** The post screen's tag-users entry: people picked in the user picker are sent with the post. */
@RunWith(RobolectricTestRunner.class)
public class TagUsersTest {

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
    public void peopleTaggedFromTheSearchAreSentWithThePost() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        tab.postButton.performClick();
        PostFeedActivityNew post = AppHost.follow(PostFeedActivityNew.class);
        post.tagUserLayout.performClick();
        Intent request = AppHost.started(UserListActivity.class);
        UserListActivity picker = Picker.open(request);
        Picker.pick(picker, "cle", "Cleo Park");
        Picker.done(picker);
        shadowOf(post).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.settle();
        assertTrue(AppHost.texts(post.taggedUsersChips).toString(), AppHost.texts(post.taggedUsersChips).contains("Cleo Park"));

        post.socialChannelView.performClick();
        Intent channel = AppHost.started(SocialChannelPickActivity.class);
        SocialChannelPickActivity channels = AppHost.launch(SocialChannelPickActivity.class, channel);
        AppHost.runUntil(() -> SocialScreens.rowWith(channels.channelsList, "Design") != null);
        SocialScreens.rowWith(channels.channelsList, "Design").performClick();
        shadowOf(post).receiveResult(channel, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        post.postTextEditor.setText("Welcome to the team");
        post.toolbar9.getMenu().performIdentifierAction(ViewIds.action_submit, 0);
        JsonArray posts = server.db.getAsJsonArray("posts");
        int before = posts.size();
        AppHost.runUntil(() -> posts.size() > before);
        JsonObject created = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals(3, created.getAsJsonArray("taggedUsers").get(0).getAsJsonObject().get("id").getAsInt());
    }
}
