/*
 * Drives the notifications tab against a fresh stub server: paging, seen marks, opening a row,
 * deleting by swipe, by selection or all at once, and a delete the server refuses. `inbox` waits
 * for the first page to load. `row` turns a title into an adapter position. `tap` and `touch` feed
 * synthetic touch events into the list to open or select a row. Each test then checks the app's
 * fragments and texts as well as the stub server's notification records, read through
 * `notification`.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import actionlist.ActionListFragment;
import anniversary.NotificationsFragment;
import app.contentlist.ContentDetailFragment;
import app.dashboard.adapters.NotificationAdapter;
import app.res.ViewIds;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.wish.ActivityWish;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import start.AppHost;

/** The notifications tab (type 4): the inbox, opening, deleting, seen marks and the action list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Started fresh before each test and stopped after it, so deletions and added notifications
     * stay within one test.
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

    private NotificationsFragment inbox(DashboardActivity dashboard) {
        NotificationsFragment inbox = Screens.shown(dashboard, NotificationsFragment.class);
        // The screen can appear before its data, so callers get an inbox whose first page has
        // arrived.
        Screens.until(() -> !inbox.notifications.isEmpty());
        return inbox;
    }

    private static int row(NotificationsFragment inbox, String title) {
        for (int i = 0; i < inbox.notifications.size(); i++) {
            Notification n = inbox.notifications.get(i);
            // Null entries are skipped; the first match is returned, and -1 means the title is not
            // listed.
            if (n != null && title.equals(n.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger taps the row (its swipe layout reports a touch that does not move as a tap). */
    private static void tap(NotificationsFragment inbox, String title) {
        int position = row(inbox, title);
        // Scrolls first so the row gets bound; otherwise the holder lookup below would be null.
        inbox.recyclerView.scrollToPosition(position);
        AppHost.settle();
        NotificationAdapter.NotificationViewHolder holder = (NotificationAdapter.NotificationViewHolder)
                inbox.recyclerView.findViewHolderForAdapterPosition(position);
        long now = SystemClock.uptimeMillis();
        // Down at (20,20) and up at (22,21) 50 ms later moves only 2 px across and 1 px down, so
        // the swipe layout reads it as a tap, not a swipe.
        holder.swipeLayout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        holder.swipeLayout.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 22, 21, 0));
        AppHost.settle();
    }

    /**
     * A finger touches the row through the list (its item listener sees the gesture): held past the
     * long-press timeout when hold is set, else a tap.
     */
    private static void touch(NotificationsFragment inbox, String title, boolean hold) {
        int position = row(inbox, title);
        // Unlike `tap`, this does not scroll. The row must already be laid out, or the holder
        // lookup is null and this line throws.
        android.view.View item = inbox.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + 20;
        float y = item.getTop() + 20;
        long down = SystemClock.uptimeMillis();
        inbox.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // A hold relies on `AppHost.settle` letting the long-press timeout pass between down
            // and up.
            AppHost.settle();
        }
        inbox.recyclerView.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    private JsonObject notification(int id) {
        // Null once the server no longer holds that id, which the delete tests wait for.
        return StubServer.find(server.list("notifications"), String.valueOf(id));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Twelve read notes with ids 501 to 512. Their day of month is 20 minus i, so note 1 is
        // the newest of them and note 12 the oldest.
        for (int i = 1; i <= 12; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", 500 + i);
            n.addProperty("title", "Older note " + i);
            n.addProperty("viewed", true);
            n.addProperty("createdTime", String.format("2026-11-%02dT08:00:00.000Z", 20 - i));
            server.list("notifications").add(n);
        }
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        NotificationsFragment inbox = inbox(dashboard);
        // The first page holds 10 of the 15 notifications, newest first, and a loading row.
        assertEquals(11, inbox.notifications.size());
        // With the three seeded notifications listed first, the 10 slots hold notes 1 to 7, so
        // note 8 is the first left out.
        assertEquals(-1, row(inbox, "Older note 8"));

        // The user scrolls down: reaching the loading row asks for the next page, which is appended.
        assertTrue(Screens.until(() -> {
            // Scrolls 1500 px per check until the oldest note is shown, which needs the next page
            // to have loaded.
            inbox.recyclerView.scrollBy(0, 1500);
            return AppHost.texts(dashboard).contains("Older note 12");
        }));
        // 3 seeded plus 12 added gives 15, and the loading row is gone once the last page is in.
        assertEquals(15, inbox.notifications.size());
        // The appended page leaves the newest notification at the top.
        assertEquals("Team lunch on Friday", inbox.notifications.get(0).getTitle());
    }

    @Test
    public void rowsShownAreMarkedSeen() {
        // Precondition: 102 starts unseen, so the later wait proves that showing it sent the mark.
        assertFalse(notification(102).get("viewed").getAsBoolean());
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        inbox(dashboard);
        // Rows that stayed on screen are sent as viewed (PATCH notification/multiple-view).
        assertTrue(Screens.until(() -> notification(102).get("viewed").getAsBoolean()
                && notification(101).get("viewed").getAsBoolean()));
    }

    @Test
    public void openingANotificationWithOneItemOpensThatItem() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        tap(inbox(dashboard), "New article: Quarterly update");
        ContentDetailFragment detail = Screens.shown(dashboard, ContentDetailFragment.class);
        // Notification 101 names content 401, which the detail screen receives as its id; opening
        // also marks 101 read on the server.
        assertEquals(401, detail.getArguments().getInt("extra_content_id"));
        assertTrue(notification(101).get("isRead").getAsBoolean());
    }

    @Test
    public void openingACampaignShowsItsActionList() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        tap(inbox(dashboard), "Team lunch on Friday");
        ActionListFragment actions = Screens.shown(dashboard, ActionListFragment.class);
        // A campaign opens the action list with the notification's own id, and its items are the
        // contents listed.
        assertEquals(102, actions.getArguments().getInt("extra_id"));
        assertTrue(Screens.shows(dashboard, "Winter party"));
        assertTrue(Screens.shows(dashboard, "Quarterly update"));
    }

    @Test
    public void aMilestoneLinkOpensTheWishScreen() {
        JsonObject n = new JsonObject();
        n.addProperty("id", 104);
        n.addProperty("title", "It is Ben's birthday");
        // The deep link's m-652 becomes the id 652 of the first wish content handed to the wish
        // screen.
        n.addProperty("deepLink", "app:///milestone/m-652");
        n.addProperty("isClickable", true);
        n.addProperty("viewed", false);
        n.addProperty("createdTime", "2026-12-13T07:00:00.000Z");
        server.list("notifications").add(n);
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        tap(inbox(dashboard), "It is Ben's birthday");
        Intent wish = AppHost.started(ActivityWish.class);
        assertNotNull("the wish screen is started", wish);
        ArrayList<Content> wishes = wish.getParcelableArrayListExtra("extra_wishes");
        assertEquals(652, wishes.get(0).getId());
    }

    @Test
    public void swipingARowDeletesThatNotification() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        NotificationsFragment inbox = inbox(dashboard);
        // The row's swipe layout reports a swipe past half its width to the list's swipe listener.
        inbox.onSwipe(row(inbox, "Welcome to the hub"));
        // The delete reaches the server asynchronously, so the test polls until 103 is gone.
        Screens.until(() -> notification(103) == null);
        // The three seeded notifications minus the swiped one leave 2.
        assertEquals(2, server.list("notifications").size());
        AppHost.settle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.texts(dashboard).contains("Welcome to the hub"));
        assertTrue(AppHost.texts(dashboard).contains("Team lunch on Friday"));
    }

    @Test
    public void aDeleteCancelledWithBackIsNotSentWithTheNextSwipe() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        NotificationsFragment inbox = inbox(dashboard);
        // A long press selects the row; delete asks for confirmation, which back dismisses.
        touch(inbox, "Team lunch on Friday", true);
        assertNotNull(inbox.actionMode);
        // Delete in selection mode asks for confirmation through an AlertDialog rather than
        // deleting at once.
        inbox.actionMode.getMenu().performIdentifierAction(ViewIds.action_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Back dismisses the confirmation without choosing either button.
        confirm.onBackPressed();
        AppHost.settle();
        assertFalse(confirm.isShowing());
        // A tap unselects the row, which ends selection mode; then another row is swiped away.
        touch(inbox, "Team lunch on Friday", false);
        // After the tap unselects the only selected row, selection mode must be over.
        assertEquals(null, inbox.actionMode);
        inbox.onSwipe(row(inbox, "Welcome to the hub"));
        Screens.until(() -> notification(103) == null);
        AppHost.settle();
        // Only the swiped notification is deleted: the cancelled one stays, on the server and listed.
        assertNotNull(notification(102));
        // Only 103 is removed: 3 minus 1 leaves 2, with 102 still present.
        assertEquals(2, server.list("notifications").size());
        assertTrue(AppHost.texts(dashboard).contains("Team lunch on Friday"));
    }

    @Test
    public void deleteAllEmptiesTheInboxAndItsBadge() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        NotificationsFragment inbox = inbox(dashboard);
        inbox.toolbar.getMenu().performIdentifierAction(ViewIds.action_all_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation's message must read this text before the positive button is pressed.
        assertEquals("Delete all notifications", shadowMessage(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> server.list("notifications").size() == 0);
        // The local list is awaited separately, because it empties on the app's own response.
        assertTrue(Screens.until(() -> inbox.notifications.isEmpty()));
        AppHost.settle();
        assertFalse(AppHost.texts(dashboard).contains("Team lunch on Friday"));
        assertFalse(AppHost.texts(dashboard).contains("Welcome to the hub"));
        // The dashboard reloads its counts: no unseen notification is left for the tab's badge.
        Screens.until(() -> badge(dashboard).getVisibility() != android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, badge(dashboard).getVisibility());
    }

    @Test
    public void aDeleteTheServerRefusesPutsTheRowBack() {
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        NotificationsFragment inbox = inbox(dashboard);
        // Someone else removed the notification meanwhile: the server refuses to delete it.
        server.list("notifications").remove(notification(102));
        inbox.onSwipe(row(inbox, "Team lunch on Friday"));
        AppHost.settle();
        // The server's answer is shown, and the swiped row is back in its place.
        android.widget.TextView error = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The server's refusal text is shown in the latest dialog's message view.
        assertTrue(String.valueOf(error.getText()).contains("No such notification"));
        // Team lunch is back at position 0, ahead of the article at 1, so the row returns to its
        // old place.
        assertEquals(0, row(inbox, "Team lunch on Friday"));
        assertEquals(1, row(inbox, "New article: Quarterly update"));
        // Null entries are not counted, so this checks that all three real rows are listed.
        assertEquals(3, countOf(inbox.notifications));
    }

    @Test
    public void anEmptyInboxSaysSo() {
        server.list("notifications").remove(notification(101));
        server.list("notifications").remove(notification(102));
        server.list("notifications").remove(notification(103));
        DashboardActivity dashboard = Screens.openTab("Menu title notifications");
        // With all three seeded notifications removed, the inbox shows its empty-state text.
        assertTrue(Screens.shows(dashboard, "Empty message: Notifications"));
    }

    private static int countOf(List<Notification> list) {
        int n = 0;
        for (Notification item : list) {
            // Null entries add nothing to the count.
            n += item == null ? 0 : 1;
        }
        return n;
    }

    private static String shadowMessage(AlertDialog dialog) {
        // The dialog's message is read through its Robolectric shadow and turned into a string.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    private static android.view.View badge(DashboardActivity dashboard) {
        // Takes the bottom navigation's fifth child, then that child's second child, as the tab's
        // badge; this follows the view order the dashboard builds.
        return ((android.view.ViewGroup) dashboard.getBottomNavigationView().getChildAt(4)).getChildAt(1);
    }
}
