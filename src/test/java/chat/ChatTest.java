/*
 * Drives the app from sign-in through the messages tab and the room screen against the stub
 * server, checking both what the screens show and what the server's JSON lists hold afterwards.
 * Each test gets a fresh server from AppHost and stops it afterwards, so edits a test makes to
 * server.list(...) before signing in shape only that test's data. Screens are reached through
 * ChatHost (signIn, messagesTab, openRoom) and AppHost (follow or launch for started screens,
 * runUntil to wait for a condition). Server-side effects such as sent messages, receipts and
 * deletions are read back by id through message().
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.activities.InternalShareActivity;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import anniversary.ChatListFragment;
import media.picker.MediaPicker;
import server.StubServer;
import start.AppHost;

/**
 * The messages tab and the room screen against the stub server's chat side: Ada (the data file's
 * signed-in user) with Ben (room r1, two unread messages) and Cleo (room r2).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StubServer server;
    private DashboardActivity dashboard;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void roomListShowsLastMessagesUnreadCountsLatestFirstAndFindsPeople() {
        dashboard = ChatHost.signIn();
        ChatListFragment tab = ChatHost.messagesTab(dashboard);
        // messagesTab returns once the list has one row, so Cleo's row may still be missing; wait
        // for it before reading the texts.
        AppHost.runUntil(() -> AppHost.texts(tab.chatListView).contains("Cleo Park"));
        List<String> rows = AppHost.texts(tab.chatListView);
        // rows is the flat list of texts in the list view, so each room is the slice from its
        // person's name up to the next name: Ben's slice first, Cleo's to the end.
        int ben = rows.indexOf("Ben Ortiz");
        int cleo = rows.indexOf("Cleo Park");
        // Latest first; each row with its last message (own ones marked as such) and unread count.
        assertTrue(rows.toString(), ben >= 0 && ben < cleo);
        // Joined with |, Ben's slice must hold his last message and then the unread count 2 as a
        // text of its own.
        assertTrue(rows.toString(), String.join("|", rows.subList(ben, cleo)).matches(".*I pushed the new mockups\\..*\\|2\\|.*"));
        // Cleo's room ends with Ada's own message, so it is shown after a You marker.
        assertTrue(rows.toString(), String.join("|", rows.subList(cleo, rows.size())).matches(".*You.*Thanks for the notes, Cleo\\..*"));
        // A room with no unread messages shows no count rather than a 0.
        assertFalse(rows.subList(cleo, rows.size()).contains("0"));
        // The chat socket is connected: no "reconnecting" banner.
        assertFalse(AppHost.texts(dashboard).contains("Reconnecting"));

        tab.newChatFab.performClick();
        InternalShareActivity people = AppHost.follow(InternalShareActivity.class);
        // The search field is found as the first child of the content's first child, so this line
        // depends on the people screen's layout order.
        EditText search = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) people.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        search.setText("cle");
        // Waiting for Ben to drop out and then checking that Cleo is still listed fails a filter
        // that hides everyone.
        AppHost.runUntil(() -> !AppHost.texts(people).contains("Ben Ortiz"));
        assertTrue(AppHost.texts(people).contains("Cleo Park"));
        assertFalse(AppHost.texts(people).contains("Ben Ortiz"));
    }

    @Test
    public void thePeopleSearchLeavesOutTheSignedInUser() {
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard).newChatFab.performClick();
        InternalShareActivity people = AppHost.follow(InternalShareActivity.class);
        // "a" is in Ada Lane's and Cleo Park's names, not in Ben Ortiz's.
        AppHost.first(people.getWindow().getDecorView(), EditText.class).setText("a");
        AppHost.runUntil(() -> !AppHost.texts(people).contains("Ben Ortiz"));
        assertTrue(AppHost.texts(people).contains("Cleo Park"));
        // Ada's name contains an a, so her absence means she is left out as the signed-in user,
        // not by the filter.
        assertFalse(AppHost.texts(people).contains("Ada Lane"));
    }

    @Test
    public void openingARoomShowsItsMessagesAndReadsThem() {
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Ben Ortiz", "I pushed the new mockups.");
        // Oldest first: Ben's earlier question, then his last message.
        assertEquals(List.of("Are we still on for the review?", "I pushed the new mockups."), ChatHost.messages(room));
        assertTrue(AppHost.texts(room).containsAll(List.of("Ben Ortiz", "I pushed the new mockups.")));
        // What the room shows is read: receipts for Ben's two messages, and no unread count left.
        AppHost.runUntil(() -> message("3").get("status").getAsInt() == 1);
        assertEquals(1, message("2").get("status").getAsInt());
        // Room r1's unread count on the server falls from 2 to 0.
        assertEquals(0, StubServer.find(server.list("rooms"), "r1").get("unreadCount").getAsInt());
    }

    @Test
    public void sentTextAppearsInTheRoomAndMovesItsRoomToTheTopOfTheList() {
        dashboard = ChatHost.signIn();
        ChatListFragment tab = ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Cleo Park", "Thanks for the notes, Cleo.");
        send(room, "See you at ten");
        // The data holds three messages, so the sent one becomes the fourth, with id 4.
        AppHost.runUntil(() -> server.list("messages").size() == 4);
        JsonObject sent = message("4");
        assertEquals("See you at ten", sent.get("message").getAsString());
        // from 1 is Ada's user id; Ben is 2 and Cleo 3, as sayAs, typingAs and readAs use below.
        assertEquals(1, sent.get("from").getAsInt());
        assertEquals("r2", sent.get("roomId").getAsString());
        assertTrue(ChatHost.messages(room).contains("See you at ten"));
        // The server's echo marks it sent (0) in the room.
        AppHost.runUntil(() -> mine(room, "See you at ten").getStatus() == 0);

        // The list re-sorts after the send, so wait until Cleo's name is first; the joined rows
        // then hold the new text before Ben's name.
        AppHost.runUntil(() -> AppHost.texts(tab.chatListView).get(0).equals("Cleo Park"));
        String rows = String.join("|", AppHost.texts(tab.chatListView));
        assertTrue(rows, rows.startsWith("Cleo Park|") && rows.indexOf("See you at ten") < rows.indexOf("Ben Ortiz"));
    }

    @Test
    public void anotherUsersReplyReachesTheRoomAndTheList() {
        dashboard = ChatHost.signIn();
        ChatListFragment tab = ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Cleo Park", "Thanks for the notes, Cleo.");
        // A message from user 3, Cleo, in room r2, pushed by the server's chat side.
        server.chat.sayAs(3, "r2", "Ten works for me");
        assertTrue(AppHost.runUntil(() -> ChatHost.messages(room).contains("Ten works for me")));
        // In the list another user's last message is shown after their first name.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(tab.chatListView).contains("Cleo: Ten works for me")));
    }

    @Test
    public void otherUsersTypingShowsInItsRoomOnly() {
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Ben Ortiz", "I pushed the new mockups.");
        // The status line before any typing, kept to compare with once typing stops.
        String seen = room.statusView.getText().toString();
        assertTrue(seen, seen.matches("Last message .+ at .+"));

        // Ben, user 2, starts typing in r1, the open room.
        server.chat.typingAs(2, "r1", true);
        assertTrue(AppHost.runUntil(() -> room.statusView.getText().toString().equals("Chat typing...")));
        server.chat.typingAs(2, "r1", false);
        assertTrue(AppHost.runUntil(() -> room.statusView.getText().toString().equals(seen)));
        // Typing in another room (Cleo's, r2) does not show in this one.
        server.chat.typingAs(3, "r2", true);
        // Nothing should change, so there is no condition to wait for: settle and compare
        // directly.
        AppHost.settle();
        assertEquals(seen, room.statusView.getText().toString());
    }

    @Test
    public void readReceiptOfTheOtherUserMarksOwnMessageRead() {
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Ben Ortiz", "I pushed the new mockups.");
        send(room, "Looks good");
        // Wait for the echo that marks the message sent (0) first, so the change to 1 below can
        // only come from the receipt.
        AppHost.runUntil(() -> mine(room, "Looks good") != null && mine(room, "Looks good").getStatus() == 0);
        server.chat.readAs(2, "r1");
        assertTrue(AppHost.runUntil(() -> mine(room, "Looks good").getStatus() == 1));
        // The server's copy, id 4, is marked read too.
        assertEquals(1, message("4").get("status").getAsInt());
    }

    @Test
    public void longPressDeletesOwnMessageOnTheServerAndInTheRoom() {
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Cleo Park", "Thanks for the notes, Cleo.");
        // The message's adapter position is needed to reach its row view.
        int row = room.adapter.getCurrentList().indexOf(mine(room, "Thanks for the notes, Cleo."));
        // The row's view holder exists only once the list has laid that position out.
        AppHost.runUntil(() -> room.messageList.findViewHolderForAdapterPosition(row) != null);
        room.messageList.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted message stays in the room as a placeholder text, and it is the room's only
        // message.
        assertTrue(AppHost.runUntil(() -> ChatHost.messages(room).equals(List.of("This message was deleted"))));
        assertTrue(message("1").get("isDeleted").getAsBoolean());
    }

    @Test
    public void pickedImageIsUploadedAndSentAndATypedLinkGetsItsPreview() throws Exception {
        // A link preview stored on the server before sign-in, for the link typed below.
        JsonObject preview = new JsonObject();
        preview.addProperty("url", "https://acme.test/plan");
        preview.addProperty("title", "The plan");
        server.list("linkPreviews").add(preview);
        dashboard = ChatHost.signIn();
        ChatHost.messagesTab(dashboard);
        ChatActivity room = ChatHost.openRoom(dashboard, "Cleo Park", "Thanks for the notes, Cleo.");

        File picture = File.createTempFile("board", ".jpg");
        // Four bytes, so the attachment's fileSize can be checked as 4.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        AlbumFile picked = new AlbumFile();
        picked.setPath(picture.getPath());
        picked.setMimeType("image/jpeg");
        // Hands the picked file to the room's picker callback directly, without going through the
        // picker screen.
        room.onResult(MediaPicker.MediaType.IMAGE, new ArrayList<>(List.of(picked)));
        // rooms/image keeps the file; the message that names its key carries it as attachment.
        assertTrue(AppHost.runUntil(() -> server.list("messages").size() == 4));
        JsonObject image = message("4");
        assertEquals("image", image.get("type").getAsString());
        // The attachment is the same JSON as the first record in the server's uploads.
        assertEquals(server.list("uploads").get(0), image.get("attachment"));
        assertEquals(4, image.getAsJsonObject("attachment").get("fileSize").getAsInt());

        room.inputView.setText("Read https://acme.test/plan");
        // The preview's title shows while the link is only typed, before sending.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(room).contains("The plan")));
        send(room, null);
        assertTrue(AppHost.runUntil(() -> server.list("messages").size() == 5));
        // The sent message carries the preview as urlPreview.
        assertEquals("The plan", message("5").getAsJsonObject("urlPreview").get("title").getAsString());
    }

    @Test
    public void pickingSomeoneWithoutARoomCreatesTheRoomAndOpensIt() {
        // Cleo has no room with Ada yet.
        server.list("rooms").remove(1);
        // Drops the second room and the first message from the server's lists before sign-in.
        server.list("messages").remove(0);
        dashboard = ChatHost.signIn();
        ChatListFragment tab = ChatHost.messagesTab(dashboard);
        tab.newChatFab.performClick();
        // started returns the intent the tab launched; launching the people screen with that same
        // intent lets its result be handed back below.
        Intent pick = AppHost.started(InternalShareActivity.class);
        InternalShareActivity people = AppHost.launch(InternalShareActivity.class, pick);
        AppHost.runUntil(() -> AppHost.texts(people).contains("Cleo Park"));
        AppHost.click(people, "Cleo Park");
        assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());
        // The people screen's result is passed to the dashboard by hand, with the intent the
        // dashboard started it with.
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());

        ChatActivity room = AppHost.follow(ChatActivity.class);
        assertNotNull("the new room opens", room);
        assertEquals("Cleo Park", room.titleView.getText().toString());
        // The new room takes id r2, with Cleo, user 3, as the other user.
        JsonObject created = StubServer.find(server.list("rooms"), "r2");
        assertEquals(3, created.get("userId").getAsInt());
        assertEquals("r2", room.viewModel.getRoomId());
    }

    @Test
    public void emptyListShowsTheEmptyStateAndARefusedRoomShowsTheError() {
        // Removing index 1 before index 0 keeps the second removal pointing at a room that is
        // still there; both rooms go.
        server.list("rooms").remove(1);
        server.list("rooms").remove(0);
        // The third user gets chatEnabled false, so the room request for Cleo below is refused.
        server.list("users").get(2).getAsJsonObject().addProperty("chatEnabled", false);
        dashboard = ChatHost.signIn();
        ChatListFragment[] tab = new ChatListFragment[1];
        // The tab is clicked on each pass until it is visible and shows the empty state;
        // ChatHost.messagesTab would wait for a row that never comes.
        AppHost.runUntil(() -> {
            AppHost.click(dashboard, "Menu title messages");
            tab[0] = (ChatListFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ChatListFragment && f.isVisible()).findFirst().orElse(null);
            return tab[0] != null && AppHost.texts(dashboard).contains("Search people for conversation");
        });
        // In the empty state the list view itself is hidden.
        assertEquals(android.view.View.GONE, tab[0].chatListView.getVisibility());

        tab[0].newChatFab.performClick();
        Intent pick = AppHost.started(InternalShareActivity.class);
        InternalShareActivity people = AppHost.launch(InternalShareActivity.class, pick);
        AppHost.runUntil(() -> AppHost.texts(people).contains("Cleo Park"));
        AppHost.click(people, "Cleo Park");
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        // The refusal shows as a dialog, and no room is added on the server.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.widget.TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Error chat permission", shown.getText().toString());
        assertEquals(0, server.list("rooms").size());
    }

    /**
     * Looks up a message in the server's messages list by id.
     */
    private JsonObject message(String id) {
        return StubServer.find(server.list("messages"), id);
    }

    /**
     * Returns the signed-in user's message with this raw text, or null while the room's list does
     * not hold it yet.
     */
    private static MessageHistory mine(ChatActivity room, String text) {
        for (MessageHistory m : room.adapter.getCurrentList()) {
            if (m.isOwnMessage() && text.equals(m.getRawMessage())) {
                return m;
            }
        }
        return null;
    }

    /** Types the text (null: keeps what is typed) and taps send. */
    private static void send(ChatActivity room, String text) {
        if (text != null) {
            room.inputView.setText(text);
        }
        // The send button is the third child of the input's parent, so this depends on that layout
        // order.
        ImageButton sendButton = (ImageButton) ((android.view.ViewGroup) room.inputView.getParent()).getChildAt(2);
        sendButton.performClick();
        // Lets the work the click started finish before the caller checks.
        AppHost.settle();
    }
}
