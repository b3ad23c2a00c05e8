/*
 * Robolectric tests that drive the app's content and recognition screens from sign-in, the
 * dashboard tabs and the home feed, against a stub server that is started fresh before each test
 * and stopped after it. A test may first edit the stub's JSON lists to set up its case. It then
 * moves through the screens with the Screens and AppHost helpers and polls with AppHost.runUntil,
 * because the app's requests finish later than the click that sends them. Finally it asserts on
 * both the texts shown and the server-side JSON the app changed.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;
import anniversary.RecognitionFragment;
import anniversary.TabbedSearchFragment;

import app.contentlist.AttendeesFragment;
import app.contentlist.CommentFragment;
import app.contentlist.ContentDetailFragment;
import app.contentlist.ContentListFragment;
import app.contentlist.LikedUsersFragment;
import app.contentlist.RecognitionDetailFragment;
import app.contentlist.RecognizedUsersFragment;
import app.contentlist.UserRecognitionsFragment;
import app.dialogs.FlagDialog;
import app.res.ViewIds;

import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.wish.ActivityWish;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sortdialog.SortDialogFragment;

import java.util.List;

import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** Content and recognitions, each job reached from the start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * A new server for each test. Several tests fetch a JsonObject before acting and then poll it,
     * so they rely on the stub updating those same objects in place.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Starting before every test means one test's edits to the stub's lists cannot carry into
        // the next.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        // Paired with startServer so no stub outlives its test.
        server.stop();
    }

    @Test
    public void recognitionTabShowsFeaturedMilestonesAndRecognitionsNewestFirst() {
        // Opens the recognition tab from the start and returns its fragment once it is shown.
        RecognitionFragment tab = Screens.recognitionTab();
        // Flattens the recycler's rows into their texts in on-screen order, so positions can be
        // compared.
        List<String> rows = Screens.rows(tab.recyclerView);
        // The featured pager leads, then the milestone cards, then the recognitions.
        assertEquals("Great launch", rows.get(0));
        assertTrue(rows.contains("Cleo Park"));
        // The featured title appears twice: once in the pager and again as a feed row. lastIndexOf
        // picks the feed row, and that row must still come before the older recognition, which
        // proves newest-first order.
        assertTrue(rows.lastIndexOf("Great launch") < rows.indexOf("Helping hand"));
    }

    @Test
    public void recognitionDetailApplauds() {
        // The tab's host activity is needed because Screens.open and Screens.shown look up
        // fragments in it.
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        // Clicks the row with that text and returns the detail fragment once it is shown.
        RecognitionDetailFragment detail = Screens.open(dashboard, "Helping hand", RecognitionDetailFragment.class);
        assertTrue(AppHost.texts(detail.getView()).contains("Given points: 20"));
        detail.getView().findViewById(ViewIds.rlLike).performClick();
        // Item 552 is the recognition behind the row that was opened. Its JSON is fetched before
        // the like so the poll below sees the stub's update.
        JsonObject item = StubServer.find(server.list("recognitions"), "552");
        // The request is asynchronous, so the count is polled rather than read once. Reaching 1
        // with liked set true shows the tap sent a like.
        assertTrue(AppHost.runUntil(() -> item.get("likeCount").getAsInt() == 1));
        assertTrue(item.get("liked").getAsBoolean());
        // The detail shows "You" among the people who applauded once the like is reflected on
        // screen.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(detail.getView()).contains("You")));
    }

    @Test
    public void recognizedUsersOfTheDetailOpenTheirProfileCards() {
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        RecognitionDetailFragment detail = Screens.open(dashboard, "Great launch", RecognitionDetailFragment.class);
        // clickRowText returns false when no row carries that text, so the assert also checks that
        // the recognized user is listed.
        assertTrue(Screens.clickRowText(detail.recognizedUserView, "Ben O."));
        assertTrue(AppHost.runUntil(() -> Screens.shown(dashboard, RecognizedUsersFragment.class) != null));
        // The card is filled from the user's profile.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(Screens.shown(dashboard, RecognizedUsersFragment.class).getView()).contains("Designer")));
    }

    @Test
    public void homeFeedItemOpensTheDetailWhereALikeIsTakenBack() {
        // Opens the home feed item with this title and returns its detail fragment.
        ContentDetailFragment detail = Screens.homeItem("Winter party");
        assertTrue(AppHost.texts(detail.getView()).contains("Friday 19 December"));
        detail.getView().findViewById(ViewIds.rlLike).performClick();
        // Item 402 is the event opened above.
        JsonObject event = StubServer.find(server.list("contents"), "402");
        // The fixture has the event already liked, so the tap is an unlike. The count falls by one
        // to 8 and liked turns false.
        assertTrue(AppHost.runUntil(() -> event.get("likeCount").getAsInt() == 8));
        assertFalse(event.get("liked").getAsBoolean());
    }

    @Test
    public void eventEndingAWeekLaterOnTheSameWeekdayShowsBothDatesInTheFeedRowAndTheDetail() {
        // Gives the event an end exactly one week after its start, on the same weekday. A label
        // that shows only a weekday or only times could not tell start from end.
        StubServer.find(server.list("contents"), "402").addProperty("endedOn", "2026-12-26T22:00:00.000Z");
        DashboardActivity dashboard = Screens.tab("Menu title home", HomeFragment.class);
        HomeFragment home = Screens.shown(dashboard, HomeFragment.class);
        // Waits for the feed to fill past its first rows. The result is not asserted; the loop
        // below copes with whatever rows exist.
        AppHost.runUntil(() -> home.feedRecycler.getAdapter() != null && home.feedRecycler.getAdapter().getItemCount() > 2);
        String row = null;
        // The scan stops at the first row that has an event-date view and the event's title. Rows
        // without that view are skipped, because findViewById returns null for them.
        for (int i = 0; row == null && i < home.feedRecycler.getAdapter().getItemCount(); i++) {
            View view = Screens.row(home.feedRecycler, i);
            if (view.findViewById(ViewIds.tvEventDate) != null && AppHost.texts(view).contains("Winter party")) {
                row = ((TextView) view.findViewById(ViewIds.tvEventDate)).getText().toString();
            }
        }
        // Both Saturdays are named, not just the start time before the end.
        assertNotNull(row);
        // Passing the row text as the message shows the actual label if either day-and-month
        // string is missing.
        assertTrue(row, row.contains("19 Dec") && row.contains("26 Dec"));
        // The same event is then opened from the feed, so that the detail's date view gets the
        // same check.
        Screens.clickRowText(home.feedRecycler, "Winter party");
        assertTrue(AppHost.runUntil(() -> Screens.shown(dashboard, ContentDetailFragment.class) != null));
        TextView detail = Screens.shown(dashboard, ContentDetailFragment.class).eventDateView;
        assertTrue(AppHost.runUntil(() -> detail.getText().toString().contains("19 Dec") && detail.getText().toString().contains("26 Dec")));
    }

    @Test
    public void anItemSentWithoutPermissionsStillOpensItsComments() {
        // Drops the permissions field from the event's payload. Opening the comments must not
        // depend on that field.
        StubServer.find(server.list("contents"), "402").remove("permissions");
        ContentDetailFragment detail = Screens.homeItem("Winter party");
        detail.commentCountView.performClick();
        // started returns the launched activity, or null when none was started, so non-null means
        // the comments screen was reached.
        assertNotNull(AppHost.started(CommentsAndLikesActivity.class));
    }

    @Test
    public void rsvpPutsTheUserAmongTheEventsAttendees() {
        ContentDetailFragment detail = Screens.homeItem("Winter party");
        // The yes button of the RSVP choice.
        detail.getView().findViewById(core.R.id.tvYes).performClick();
        JsonObject event = StubServer.find(server.list("contents"), "402");
        // Waits for the field to appear on the stub's event. A value of 1 is what the yes choice
        // sends.
        assertTrue(AppHost.runUntil(() -> event.has("rsvpStatus")));
        assertEquals(1, event.get("rsvpStatus").getAsInt());
        // Opens the attendee list, which appears as a fragment in the same dashboard.
        detail.getView().findViewById(core.R.id.tvAtendees).performClick();
        DashboardActivity dashboard = (DashboardActivity) detail.getActivity();
        assertTrue(AppHost.runUntil(() -> Screens.shown(dashboard, AttendeesFragment.class) != null));
        // The going tab lists the earlier attendee and now the user too.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(dashboard).containsAll(List.of("Title going", "Ben Ortiz", "Ada Lane"))));
    }

    @Test
    public void commentAddedFromTheDetailIsListedAndCounted() {
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        RecognitionDetailFragment detail = Screens.open(dashboard, "Great launch", RecognitionDetailFragment.class);
        // The comment area of the detail starts the comments activity. follow returns that new
        // activity.
        detail.getView().findViewById(ViewIds.rlComment).performClick();
        CommentsAndLikesActivity comments = AppHost.follow(CommentsAndLikesActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(comments).contains("Well deserved")));
        // Screens.post types the text, sends it and returns the input so the test can watch it
        // clear.
        EditText input = Screens.post(comments, "Thank you all");
        // The input is emptied only after the comment is accepted, so an empty input marks the
        // post as done.
        assertTrue(AppHost.runUntil(() -> input.length() == 0));
        List<String> texts = AppHost.texts(comments);
        // The new comment is listed above the existing one.
        assertTrue(texts.indexOf("Thank you all") < texts.indexOf("Well deserved"));
        // The server's comment count for the recognition is now 2.
        assertEquals(2, StubServer.find(server.list("recognitions"), "551").get("commentCount").getAsInt());
        // The comment screen's broadcast reaches the detail's count.
        assertEquals("2 comments", ((TextView) detail.getView().findViewById(ViewIds.tvCommentCount)).getText().toString());
        // The send button shows again once the comment is in, so a second comment goes too (taps
        // closer than 600 ms to the last one are dropped, so it is tapped until the comment goes).
        View send = comments.findViewById(ViewIds.ivSend);
        // Typing the second comment hides no rows; it only refills the input for the retry loop
        // below.
        input.setText("Proud of the team");
        // Each poll taps send only while text remains and the button is visible. A tap inside the
        // 600 ms window is dropped and simply retried, and the loop ends once the input clears.
        assertTrue(AppHost.runUntil(() -> {
            if (input.length() > 0 && send.isShown()) {
                send.performClick();
            }
            return input.length() == 0;
        }));
        assertTrue(AppHost.runUntil(() -> AppHost.texts(comments).contains("Proud of the team")));
        // The count reaches 3, one more than after the first comment.
        assertEquals(3, StubServer.find(server.list("recognitions"), "551").get("commentCount").getAsInt());
    }

    @Test
    public void likedUsersListAndOwnApplauseToggle() {
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        RecognitionDetailFragment detail = Screens.open(dashboard, "Great launch", RecognitionDetailFragment.class);
        // The like summary opens the list of users who liked the item.
        detail.getView().findViewById(ViewIds.rlLikeSummary).performClick();
        CommentsAndLikesActivity likes = AppHost.follow(CommentsAndLikesActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(likes).contains("Ben Ortiz")));
        // The user's own name is absent before the toggle, so its appearance later shows the
        // applause was given.
        assertFalse(AppHost.texts(likes).contains("Ada Lane"));
        // tvAction on the liked-users page is the user's own applause toggle.
        Screens.shown(likes, LikedUsersFragment.class).getView().findViewById(ViewIds.tvAction).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(likes).contains("Ada Lane")));
        // After the toggle the server's like count for item 551 is 2.
        assertEquals(2, StubServer.find(server.list("recognitions"), "551").get("likeCount").getAsInt());
    }

    @Test
    public void usersRecognitionsTabsListReceivedAndGiven() {
        // Signs in and returns the dashboard. settle then runs the pending main-looper work.
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.settle();
        // Opens the navigation drawer at once, without animation (the false argument).
        dashboard.getDrawerLayout().openDrawer(Gravity.START, false);
        AppHost.settle();
        // Clicks the drawer's profile entry, found by its text. The profile opens as a separate
        // activity.
        assertTrue(AppHost.click(dashboard, "Engineer"));
        AppContentActivity profile = AppHost.follow(AppContentActivity.class);
        // The click is retried inside runUntil because the entry may not be drawn yet; click
        // returns true only once it found and clicked the text.
        assertTrue(AppHost.runUntil(() -> AppHost.click(profile, "Your recognitions")));
        AppHost.runUntil(() -> Screens.shown(profile, UserRecognitionsFragment.class) != null);
        List<Fragment> tabs = Screens.shown(profile, UserRecognitionsFragment.class).getChildFragmentManager().getFragments();
        // Waits until both tabs exist and the given tab has loaded entries. The wait itself is not
        // asserted; the title checks below are.
        AppHost.runUntil(() -> tabs.size() == 2 && ((ContentListFragment) tabs.get(1)).contentList.size() > 1);
        // Tab 0: recognitions the user received (filter 2); tab 1: those the user gave (filter 1).
        String received = titles(((ContentListFragment) tabs.get(0)).contentList);
        String given = titles(((ContentListFragment) tabs.get(1)).contentList);
        // Each tab must hold its own recognition and not the other's, which shows each filter was
        // applied.
        assertTrue(received.contains("Great launch") && !received.contains("Helping hand"));
        assertTrue(given.contains("Helping hand") && !given.contains("Great launch"));
    }

    @Test
    public void todaysWishesOpenAtTheStartTakeACommentAndALikeAndChainToTheNext() {
        // Moves milestone 653's recognized date to the server's "today" at midnight UTC. This
        // makes a second wish due today, which is the one the close step below reaches.
        StubServer.find(server.list("milestones"), "653").addProperty("recognizedDate", server.db.get("today").getAsString() + "T00:00:00.000Z");
        StartScreen.signIn("acme");
        // Signing in with wishes due today launches the wish activity directly.
        ActivityWish wish = AppHost.follow(ActivityWish.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(wish).contains("Happy birthday Cleo")));
        // The wish's comment text opens the recognition comments screen.
        wish.findViewById(ViewIds.tvComment).performClick();
        RecognitionCommentsAndLikesActivity comments = AppHost.follow(RecognitionCommentsAndLikesActivity.class);
        EditText input = Screens.post(comments, "Have a great day");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(comments).contains("Have a great day") && input.length() == 0));
        // The comment is stored against milestone 651, the wish shown first.
        assertEquals(1, StubServer.find(server.list("milestones"), "651").get("commentCount").getAsInt());
        // The wish's like text opens the likes, where the user's own like is given.
        wish.findViewById(ViewIds.tvLiked).performClick();
        RecognitionCommentsAndLikesActivity likes = AppHost.follow(RecognitionCommentsAndLikesActivity.class);
        AppHost.runUntil(() -> Screens.shown(likes, LikedUsersFragment.class) != null);
        // The liked-users page is awaited first, because tvAction exists only once its view is
        // built.
        Screens.shown(likes, LikedUsersFragment.class).getView().findViewById(ViewIds.tvAction).performClick();
        assertTrue(AppHost.runUntil(() -> StubServer.find(server.list("milestones"), "651").get("likeCount").getAsInt() == 1));
        // Closing the wish shows the next of today's wishes.
        wish.findViewById(ViewIds.ivClose).performClick();
        ActivityWish next = AppHost.follow(ActivityWish.class);
        assertNotNull(next);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(next).contains("Ben: 5 years at Acme")));
    }

    @Test
    public void ownCommentIsDeletedAfterConfirmingWhileAnothersIsFlagged() {
        // Copies an existing comment under a new id and text. commentedBy is set to the signed-in
        // user so that it counts as the user's own.
        JsonObject mine = StubServer.find(server.list("comments"), "753").deepCopy();
        mine.addProperty("id", 759);
        mine.addProperty("comment", "My old note");
        mine.add("commentedBy", server.currentUser());
        server.list("comments").add(mine);
        JsonObject item = StubServer.find(server.list("recognitions"), "551");
        // Raises the count to 2 to match the two comments now in the list.
        item.addProperty("commentCount", 2);
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        Screens.open(dashboard, "Great launch", RecognitionDetailFragment.class).getView().findViewById(ViewIds.rlComment).performClick();
        CommentsAndLikesActivity comments = AppHost.follow(CommentsAndLikesActivity.class);
        AppHost.runUntil(() -> AppHost.texts(comments).contains("My old note"));
        // The list is captured before posting, so the long presses below act on the same recycler
        // after the new row has shifted the others down.
        RecyclerView list = Screens.shown(comments, CommentFragment.class).getView().findViewById(ViewIds.rvComments);
        // A new comment goes in above the rows already bound; a long press still names the row's comment.
        EditText input = Screens.post(comments, "Thank you all");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(comments).contains("Thank you all") && input.length() == 0));
        // Another user's comment: the flag dialog sends the reason, nothing is deleted.
        assertTrue(AppHost.runUntil(() -> Screens.longClickRowText(list, "Well deserved")));
        // The flag dialog is added under its class name as its tag, so it is looked up that way.
        assertTrue(AppHost.runUntil(() -> comments.getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName()) != null));
        FlagDialog flag = (FlagDialog) comments.getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        flag.tvComment.setText("Off topic");
        flag.sendButton.performClick();
        JsonObject flagged = StubServer.find(server.list("comments"), "753");
        // Only comment 753 is flagged, and it carries the typed reason. It stays in the list.
        assertTrue(AppHost.runUntil(() -> flagged.get("flagged").getAsBoolean() && "Off topic".equals(flagged.get("flagComment").getAsString())));
        // The user's own comment: deleted once confirmed, on the server and in the list.
        assertTrue(Screens.longClickRowText(list, "My old note"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> !AppHost.texts(comments).contains("My old note")));
        // find returns null once the stub has removed comment 759.
        assertNull(StubServer.find(server.list("comments"), "759"));
        // Traced: the count was set to 2, the post made it 3 and the delete brings it back to 2.
        assertEquals(2, item.get("commentCount").getAsInt());
        assertTrue(AppHost.texts(comments).containsAll(List.of("Well deserved", "Thank you all")));
    }

    @Test
    public void shopListSortsByThePickedSortAndSearchesInItsCategories() {
        // Opens Shop from the home menu and returns its list fragment.
        ContentListFragment shop = Screens.homeMenu("Shop", ContentListFragment.class);
        // The leading null entry is the sort header row; the products follow it, newest first.
        assertTrue(AppHost.runUntil(() -> titles(shop.contentList).equals("null|Winter hoodie|Acme mug|")));
        // The sort header names the server's first sort; its sheet's "Comments" reorders the list.
        assertTrue(AppHost.texts(shop.getView()).contains("By Date"));
        // Tapping the top of the list hits the sort header, which opens the sort sheet.
        Screens.tapTop(shop.getView().findViewById(ViewIds.recyclerView_content));
        SortDialogFragment sheet = (SortDialogFragment) shop.getActivity().getSupportFragmentManager().findFragmentByTag(SortDialogFragment.class.getName());
        // The sheet's options are in the first RecyclerView inside its view.
        Screens.clickRowText(AppHost.first(sheet.getView(), RecyclerView.class), "Comments");
        // Sorting by comments swaps the two products.
        assertTrue(AppHost.runUntil(() -> titles(shop.contentList).equals("null|Acme mug|Winter hoodie|")));
        // The list's search looks in the shop's categories only: the hoodie, not the winter party.
        shop.toolbar.getMenu().performIdentifierAction(ViewIds.action_search, 0);
        DashboardActivity dashboard = (DashboardActivity) shop.getActivity();
        // Both checks are needed because the search view becomes available only after the fragment
        // is shown.
        assertTrue(AppHost.runUntil(() -> Screens.shown(dashboard, TabbedSearchFragment.class) != null
                && Screens.shown(dashboard, TabbedSearchFragment.class).searchView != null));
        // Sets the query without submitting it (false), so the results come from the query text
        // alone.
        Screens.shown(dashboard, TabbedSearchFragment.class).searchView.setQuery("winter", false);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(dashboard).contains("Winter hoodie")));
        // The event matches the query but sits outside the shop's categories, so it must be
        // absent.
        assertFalse(AppHost.texts(dashboard).contains("Winter party"));
    }

    @Test
    public void shopListShowsItsFeaturedProductAndAppendsTheNextPageWhenScrolledToTheEnd() {
        // Adds ten copies of product 403 with new ids and titles. Only the first copy is featured.
        // The publish day rises with i, so Older 9 is the newest copy and Older 0 the oldest.
        for (int i = 0; i < 10; i++) {
            JsonObject more = StubServer.find(server.list("contents"), "403").deepCopy();
            more.addProperty("id", 910 + i);
            more.addProperty("title", "Older " + i);
            more.addProperty("featured", i == 0);
            more.addProperty("publishedOn", "2026-11-0" + i + "T08:00:00.000Z");
            server.list("contents").add(more);
        }
        ContentListFragment shop = Screens.homeMenu("Shop", ContentListFragment.class);
        // The sort header and the first 10 products, newest first; the other 2 follow on scrolling.
        assertTrue(AppHost.runUntil(() -> titles(shop.contentList).startsWith("null|Winter hoodie|Acme mug|Older 9|")
                && titles(shop.contentList).contains("|Older 2|")));
        // Older 1 and Older 0 must not be on the first page.
        assertFalse(titles(shop.contentList).contains("Older 1"));
        // The featured pager becomes visible and shows the single featured copy.
        assertTrue(AppHost.runUntil(() -> shop.featuredPager.getVisibility() == android.view.View.VISIBLE
                && AppHost.texts(shop.featuredPager).contains("Older 0")));
        RecyclerView list = shop.getView().findViewById(ViewIds.recyclerView_content);
        // Each poll scrolls 5000 pixels further, so the end is reached and the next page loads.
        // The titles are passed as the failure message.
        assertTrue(titles(shop.contentList), AppHost.runUntil(() -> {
            list.scrollBy(0, 5000);
            return titles(shop.contentList).endsWith("|Older 2|Older 1|Older 0|");
        }));
    }

    @Test
    public void addToCalendarStartsTheCalendarsNewEventWithTheEvent() {
        ContentDetailFragment detail = Screens.homeItem("Winter party");
        // The calendar icon opens a confirmation dialog first; the intent is started only after
        // the positive button is pressed.
        detail.getView().findViewById(ViewIds.ivCalender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // started returns the intent that was launched with this action.
        Intent insert = AppHost.started(Intent.ACTION_INSERT);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Winter party", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time must equal the event's start instant in epoch milliseconds.
        assertEquals(java.time.Instant.parse("2026-12-19T17:00:00Z").toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void shareOutsideTheAppSendsTheTitleAndTheServersLink() {
        ContentDetailFragment detail = Screens.homeItem("Winter party");
        // The share control opens a choice between sharing inside the app and sharing outside it.
        detail.getView().findViewById(core.R.id.rlInternalShare).performClick();
        // Settling lets the choice dialog show before it is read.
        AppHost.settle();
        // The share sheet: inside the app, or outside (the second entry).
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the outside option. The null view and the id 1 are enough for the list's
        // click listener.
        choice.getListView().performItemClick(null, 1, 1);
        // The chooser wraps the actual send intent in EXTRA_INTENT, so that inner intent is the
        // one checked.
        Intent send = AppHost.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, a space and the server's share link, which ends with the item id.
        assertEquals("Winter party http://127.0.0.1/acme/share/402", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void flaggingAnothersContentSendsTheReason() {
        // Opens item 401, which belongs to another user.
        ContentDetailFragment detail = Screens.homeItem("Quarterly update");
        // The menu_about item is the one that opens the flag dialog on this detail.
        detail.toolbar.getMenu().performIdentifierAction(core.R.id.menu_about, 0);
        AppHost.settle();
        FlagDialog flag = (FlagDialog) detail.getActivity().getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        flag.tvComment.setText("Out of date");
        flag.sendButton.performClick();
        JsonObject item = StubServer.find(server.list("contents"), "401");
        // has is checked first because the stub's item carries no flagged field until the flag
        // arrives.
        assertTrue(AppHost.runUntil(() -> item.has("flagged") && item.get("flagged").getAsBoolean()));
        assertEquals("Out of date", item.get("flagComment").getAsString());
    }

    @Test
    public void commentWithAMentionPickedFromThePopupNamesTheMember() {
        DashboardActivity dashboard = (DashboardActivity) Screens.recognitionTab().getActivity();
        Screens.open(dashboard, "Great launch", RecognitionDetailFragment.class).getView().findViewById(ViewIds.rlComment).performClick();
        CommentsAndLikesActivity comments = AppHost.follow(CommentsAndLikesActivity.class);
        AppHost.runUntil(() -> Screens.shown(comments, CommentFragment.class) != null);
        // The page is read once it exists, so its input and suggestion list are not null.
        CommentFragment page = Screens.shown(comments, CommentFragment.class);
        // "@Be" asks the server for members; picking Ben puts the mention in the comment.
        page.commentInput.setText("Thanks ");
        // Seven is the length of "Thanks ", so the cursor sits at the end before the mention is
        // typed.
        page.commentInput.setSelection(7);
        // Inserting "@Be" at the cursor, instead of setting all of the text, is what the mention
        // search reacts to.
        page.commentInput.getText().insert(7, "@Be");
        // Waits for the popup to show exactly one member matching "@Be".
        assertTrue(AppHost.runUntil(() -> page.suggestionsList.getVisibility() == View.VISIBLE && page.suggestionsList.getAdapter().getCount() == 1));
        // Picking the single suggestion puts the member's mention into the comment.
        page.suggestionsList.performItemClick(page.suggestionsList, 0, 0);
        page.getView().findViewById(ViewIds.ivSend).performClick();
        assertTrue(AppHost.runUntil(() -> page.commentInput.length() == 0));
        // The posted comment is the last entry in the stub's comment list.
        JsonObject sent = server.list("comments").get(server.list("comments").size() - 1).getAsJsonObject();
        // The mention is sent with the picked member's user id, 2.
        assertEquals(2, sent.getAsJsonArray("mentionedUsers").get(0).getAsJsonObject().get("userId").getAsInt());
        // On screen, the mention shows as the member's full name after the typed text.
        assertTrue(AppHost.texts(comments).toString(), AppHost.texts(comments).contains("Thanks Ben Ortiz"));
    }

    /**
     * Joins each entry's title with a trailing '|'. A null entry, such as a header row, is
     * appended as the text "null". Traced: a header and two products give "null|Winter hoodie|Acme
     * mug|".
     */
    private static String titles(List<Content> list) {
        StringBuilder out = new StringBuilder();
        for (Content c : list) {
            out.append(c == null ? null : c.getTitle()).append('|');
        }
        return out.toString();
    }

    @Test
    public void recognitionFeedAppendsTheNextPageWhenScrolledToTheEnd() {
        // Ten copies of recognition 552 with ids 560 to 569. The publish day rises with i, so
        // Older 9 is the newest copy and Older 0 the oldest.
        for (int i = 0; i < 10; i++) {
            JsonObject more = StubServer.find(server.list("recognitions"), "552").deepCopy();
            more.addProperty("id", 560 + i);
            more.addProperty("title", "Older " + i);
            more.addProperty("publishedOn", "2026-11-0" + i + "T08:00:00.000Z");
            server.list("recognitions").add(more);
        }
        RecognitionFragment tab = Screens.recognitionTab();
        // Featured, 4 milestone cards and the first 10 recognitions; the last 2 follow on scrolling.
        assertEquals(titles(tab.contents), 15, tab.contents.size());
        assertTrue(AppHost.runUntil(() -> {
            tab.recyclerView.scrollBy(0, 5000);
            // Each poll scrolls further until the last two recognitions are appended, which makes
            // 15 plus 2.
            return tab.contents.size() == 17;
        }));
        // The oldest copy ends up last, at index 16.
        assertEquals("Older 0", tab.contents.get(16).getTitle());
        // After the single extra page load the page counter stands at 1.
        assertEquals(1, tab.currentPage);
    }

    @Test
    public void emptyRecognitionFeedShowsTheEmptyState() {
        // Both lists are emptied before the tab opens, so its first load finds neither
        // recognitions nor milestones.
        server.db.add("recognitions", new com.google.gson.JsonArray());
        server.db.add("milestones", new com.google.gson.JsonArray());
        RecognitionFragment tab = Screens.shown(Screens.tab("Recognition", RecognitionFragment.class), RecognitionFragment.class);
        // The empty-state view appears once the empty response is handled.
        assertTrue(AppHost.runUntil(() -> tab.getView().findViewById(ViewIds.rlEmptyState).getVisibility() == android.view.View.VISIBLE));
        // The empty-state message names recognitions.
        assertTrue(AppHost.texts(tab.getView()).contains("Empty message comman: Recognitions"));
    }
}
