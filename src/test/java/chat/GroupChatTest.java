/*
 * Checks group creation end to end: the tab's create-group action opens the user picker, two
 * people are picked, and the new group room opens titled with their first names while the server
 * holds it as r3. Each test gets its own stub server, stopped afterwards.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anniversary.ChatListFragment;
import app.res.ViewIds;
import server.StubServer;
import start.AppHost;
import users.Picker;

/** The messages tab's create-group entry: the people picked in the user picker get a group room. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void peoplePickedForAGroupGetAGroupRoomThatOpens() {
        DashboardActivity dashboard = ChatHost.signIn();
        ChatListFragment tab = ChatHost.messagesTab(dashboard);
        // Runs the menu item as if it were tapped, without opening the toolbar's menu.
        tab.mainToolbar.getMenu().performIdentifierAction(ViewIds.action_create_group, 0);
        // The picker is opened from the intent the tab started.
        UserListActivity picker = Picker.open(AppHost.started(UserListActivity.class));
        Picker.pick(picker, "ben", "Ben Ortiz");
        Picker.pick(picker, "cle", "Cleo Park");
        Picker.done(picker);

        ChatActivity room = AppHost.follow(ChatActivity.class);
        assertNotNull("the group's room opens", room);
        assertEquals("Ben, Cleo", room.titleView.getText().toString());
        JsonObject group = StubServer.find(server.list("rooms"), "r3");
        // The members are the two picked users' ids, Ben 2 and Cleo 3, in that order; Ada is not
        // listed.
        assertEquals("[2,3]", group.get("members").toString());
        // The open room's view model points at the room the server created.
        assertEquals("r3", room.viewModel.getRoomId());
    }
}
