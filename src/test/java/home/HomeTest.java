/*
 * Drives the home tab end to end in Robolectric: each test starts a stub server, signs in through
 * the start screen, and reaches the home fragment. From there it taps menus, feed rows, the add
 * button's action entries, tours and wish cards, and asserts on fragment state, adapter contents,
 * started intents or server data. Screens opened on top of home are reached either through the
 * dashboard's current fragment or through the activities Robolectric records as started. The
 * private helpers read the titles of a shown content list and build feed entries that the stub
 * server serves.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;
import anniversary.SocialFeedDetailsFragment;
import anniversary.SocialFeedFragment;
import app.contentlist.ContentDetailFragment;
import app.contentlist.ContentListFragment;
import app.contentlist.RecognitionDetailFragment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.wish.ActivityWish;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.activities.QRScannerActivity;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.InteractionListFragment;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.activities.SocialChannelPickActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import adapters.FeedAdapter;
import app.res.ColorIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import item.TourOverlayHelper;
import preferences.AppPreferences;
import server.StubServer;
import sortdialog.SortDialogFragment;
import start.AppHost;
import start.StartScreen;

/** The home tab's jobs, each from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced for each test by setUp, so data that a test adds to the server's lists never leaks
     * into the next test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before sign-in in every test, so any change a test makes to server lists must come
        // after this and before the home tab loads.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next test's server starts fresh.
        server.stop();
    }

    @Test
    public void menuShowsBadgesAndASubMenuEntryOpensItsScreen() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        // News and Events each have one unseen notification: their badge shows 1.
        List<String> texts = AppHost.texts(dashboard);
        // Texts come back in layout order, so a menu's badge is the text right after its title;
        // each badge counts one unseen notification.
        assertEquals("1", texts.get(texts.indexOf("News") + 1));
        assertEquals("1", texts.get(texts.indexOf("Events") + 1));
        Home.menu(home, "Resources");
        // The popup is a field of the fragment, filled by the tap on a menu that has sub-entries.
        assertTrue("the sub-menu pops up", home.subMenuPopup.isShowing());
        View popup = home.subMenuPopup.getContentView();
        assertNotNull(Home.text(popup, "Handbook"));
        // Tapping a sub-entry switches the dashboard's fragment; the wait below covers the switch
        // being done after the tap returns.
        Home.tap(Home.text(popup, "Team surveys"));
        // A survey menu (type 4) opens the list of surveys on top of the tab.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof InteractionListFragment);
        assertTrue(dashboard.getCurrentFragment() instanceof InteractionListFragment);
    }

    @Test
    public void channelMenuListsTheJoinedChannelsAndOneOpensItsFeed() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        Home.menu(home, "Channels");
        // The channel list arrives from the server after the menu opens, so the wait checks for
        // the popup first and then for one joined channel's entry.
        AppHost.runUntil(() -> home.subMenuPopup != null && Home.text(home.subMenuPopup.getContentView(), "Design") != null);
        View popup = home.subMenuPopup.getContentView();
        assertNotNull(Home.text(popup, "General"));
        assertNull("a channel not joined is not listed", Home.text(popup, "Social club"));
        // A channel's entry opens that channel's feed: its posts only.
        Home.tap(Home.text(popup, "Design"));
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedFragment
                && !((SocialFeedFragment) dashboard.getCurrentFragment()).feedList.isEmpty());
        SocialFeedFragment channel = (SocialFeedFragment) dashboard.getCurrentFragment();
        // Channel 12 is the joined channel titled Design in the stub data, and post 301 is its
        // only post.
        assertEquals(12, channel.viewModel.getChannel().getId());
        assertEquals(301, channel.feedList.get(0).getPostId());
        // Null entries are skipped, because the feed list can hold nulls beside posts.
        assertFalse(channel.feedList.stream().anyMatch(post -> post != null && post.getPostId() != 301));
    }

    @Test
    public void newsAndEventsMenusOpenTheirContentLists() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        Home.menu(home, "News");
        // runUntil returns whether the condition came true, so the assertion fails if the news
        // list never shows the title.
        assertTrue(AppHost.runUntil(() -> titles(dashboard).contains("Quarterly update")));
        // Each content menu lists only its own items: the event title must not appear in the news
        // list, and the reverse holds below.
        assertFalse(titles(dashboard).contains("Winter party"));
        dashboard.onBackPressed();
        // Waiting for home to be current again makes the next menu tap land on the home fragment,
        // not on the list being popped.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);
        Home.menu(home, "Events");
        assertTrue(AppHost.runUntil(() -> titles(dashboard).contains("Winter party")));
        assertFalse(titles(dashboard).contains("Quarterly update"));
    }

    @Test
    public void actionMenuEntriesOpenTheMenusTheUserCanSubmitTo() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        // The add button fills actionButtonsLayout with one entry for each menu the user may
        // submit to.
        home.addButton.performClick();
        AppHost.settle();
        assertTrue(AppHost.texts(home.actionButtonsLayout).containsAll(List.of("News", "Channels", "Campaign scan")));
        // A content menu's entry opens its list.
        Home.click(home.actionButtonsLayout, "News");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof ContentListFragment);
        // The news menu's id, 11, reaches the list through its arguments.
        assertEquals(11, dashboard.getCurrentFragment().getArguments().getInt("extra_menu_id"));
        dashboard.onBackPressed();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);
        // The channel menu's entry opens the new post screen.
        home.addButton.performClick();
        AppHost.settle();
        // Clearing the recorded starts makes sure that any post screen found next was started by
        // this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Home.click(home.actionButtonsLayout, "Channels");
        assertNotNull("the post screen opens", AppHost.started(PostFeedActivityNew.class));
    }

    @Test
    public void drawerShowsTheVersionAndTheHomeTourExplainsTheProfile() {
        // A user back on the same day (the greeting seen), with no wishes today: the tours follow the start.
        server.db.addProperty("today", "2026-01-01");
        // Each greeting key is marked as seen, so no greeting screen sits in front of the tours.
        for (String greeting : List.of("greetings_good_morning", "greetings_good_afternoon", "greetings_good_evening", "greetings_hello")) {
            AppPreferences.putBoolean(RuntimeEnvironment.getApplication(), greeting, true);
        }
        DashboardActivity dashboard = StartScreen.signIn("acme");
        View tabsTour = dashboard.findViewById(ViewIds.targetLayout);
        // The tabs' tour comes first, a tap a step; then, from version 2.2.0 on, the home tour's profile step.
        String step = dashboard.getString(StringResourceIds.profile) + "\n" + dashboard.getString(StringResourceIds.overlay_settings);
        // Each poll taps the tabs tour forward while it still shows text, so the home tour's
        // profile step can come after the tabs tour's last step.
        assertTrue(AppHost.runUntil(() -> {
            boolean shown = Home.text(dashboard.getWindow().getDecorView(), step) != null;
            if (!shown && !AppHost.texts(tabsTour).isEmpty()) {
                tabsTour.performClick();
            }
            return shown;
        }));
        // TourOverlayHelper.active is a static flag: true while a tour overlay is up, false after
        // the step's container is tapped.
        assertTrue(TourOverlayHelper.active);
        ((View) Home.text(dashboard.getWindow().getDecorView(), step).getParent()).performClick();
        assertFalse(TourOverlayHelper.active);
        assertNull(Home.text(dashboard.getWindow().getDecorView(), step));
        // Opening without animation lets one settle lay out the drawer's version text.
        dashboard.getDrawerLayout().openDrawer(Gravity.START, false);
        AppHost.settle();
        assertTrue(AppHost.texts(dashboard).contains("Version 2.2.0-(220)"));
    }

    @Test
    public void wishScreenPlaysItsSoundsFromTheAppsAssets() {
        // The host's player plays nothing itself: it takes any source as a minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // This open call takes no dashboard, since this test needs only the fragment and the
        // activity the wish card starts.
        HomeFragment home = Home.open();
        AppHost.runUntil(() -> home.topWishLayout.getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Clicking the wish card starts the wish screen, which is then built and followed as a
        // real activity so that its players run.
        Home.click(home.wishPager, "Happy birthday Cleo");
        ActivityWish wish = AppHost.follow(ActivityWish.class);
        // The reveal's sound starts first, the birthday tune a few seconds later.
        assertTrue(AppHost.runUntil(() -> shadowOf(wish.animationHelper.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED));
        assertTrue(AppHost.runUntil(() -> shadowOf(wish.audioController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void featuredCarouselShowsFeaturedItemsAndOpensOne() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        // The featured carousel sits in adapter position 0 once placed, which the cast on the next
        // line relies on.
        AppHost.runUntil(home::isFeaturedPlaced);
        CustomViewPagerLayoutUsingRecyclerView carousel =
                ((FeedAdapter.FeaturedViewHolder) home.feedRecycler.findViewHolderForAdapterPosition(0)).featuredView;
        // Featured contents and recognitions, newest first.
        List<String> titles = new ArrayList<>();
        carousel.getFaturedList().forEach(item -> titles.add(item.getTitle()));
        // Newest first mixes both kinds: two contents and one recognition, ordered by date and not
        // by kind.
        assertEquals(List.of("Winter party", "Great launch", "Quarterly update"), titles);
        RecyclerView pager = carousel.unifiedViewPager;
        // The second card is scrolled into place before it is clicked by its text, which needs a
        // laid-out view.
        pager.scrollToPosition(1);
        AppHost.settle();
        Home.click(pager, "Great launch");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof RecognitionDetailFragment);
        // A recognition opens RecognitionDetailFragment, not the content detail, and its id, 551,
        // is passed under the same argument key.
        assertEquals(551, dashboard.getCurrentFragment().getArguments().getInt("extra_content_id"));
    }

    @Test
    public void feedAppendsTheNextPageAndPullToRefreshShowsTheNewest() {
        // Eight entries, ids 206 to 213, all point at content 401; with the five in the data file
        // the feed has 13 entries.
        for (int id = 206; id < 214; id++) {
            server.list("feed").add(entry(id, 401));
        }
        HomeFragment home = Home.open();
        // Featured row, sort header, the first 10 of 13 entries and the loading footer.
        AppHost.runUntil(() -> home.feedItems.size() == 12);
        assertEquals("Latest", home.feedItems.get(1).getStickyHeader().getTitle());
        assertTrue(home.feedAdapter.hasFooter());
        // Scrolls in 2000-pixel steps, at most 20 times, and stops once the second page is in: 1 +
        // 1 + 13 = 15.
        for (int i = 0; i < 20 && home.feedItems.size() < 15; i++) {
            home.feedRecycler.scrollBy(0, 2000);
            AppHost.settle();
        }
        assertEquals("the next page is appended", 15, home.feedItems.size());

        // Entry 300, pointing at content 402, is the newest entry, so a refresh should put it
        // first.
        server.list("feed").add(entry(300, 402));
        home.swipeRefresh.setRefreshing(true);
        // Setting refreshing by hand and calling onRefresh does what a swipe does; the wait ends
        // when the fragment turns refreshing off.
        home.onRefresh();
        AppHost.runUntil(() -> !home.swipeRefresh.isRefreshing());
        // A refresh reloads the first page only: 1 + 1 + 10 = 12, now out of 14 entries, with
        // content 402 in the first entry row, index 2.
        assertEquals(12, home.feedItems.size());
        assertEquals(402, home.feedItems.get(2).getContent().getId());
    }

    @Test
    public void aPostMadeUnderTheMostRepliesSortIsListedAboveTheFirstPost() {
        // The same eight extra entries make the feed longer than one page, so more pages follow
        // under the first.
        for (int id = 206; id < 214; id++) {
            server.list("feed").add(entry(id, 401));
        }
        HomeFragment home = Home.open();
        // The footer marks the first page as loaded, so the sort header can be tapped.
        AppHost.runUntil(() -> home.feedAdapter.hasFooter());
        // The sort sheet's third option is most replies; picked, the feed reloads under it.
        home.onHeaderClick();
        AppHost.settle();
        // The sort sheet is found by its class name as tag, and its view is the option list
        // itself.
        RecyclerView sorts = (RecyclerView) home.getActivity().getSupportFragmentManager()
                .findFragmentByTag(SortDialogFragment.class.getName()).getView();
        assertEquals("Most replies", AppHost.texts(sorts.findViewHolderForAdapterPosition(2).itemView).get(0));
        sorts.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Sort id 3 is most replies; the feed reloaded under it once the footer is back and 12
        // items are listed.
        AppHost.runUntil(() -> home.selectedSort.getId() == 3 && home.feedAdapter.hasFooter() && home.feedItems.size() == 12);

        // A post made from home, with more pages under the first: it leads the posts.
        home.addButton.performClick();
        AppHost.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Home.click(home.actionButtonsLayout, "Channels");
        PostFeedActivityNew post = AppHost.follow(PostFeedActivityNew.class);
        post.socialChannelView.performClick();
        // The picker's start is captured, then launched by hand, and its result intent is handed
        // back to the post screen against the same intent.
        Intent pick = AppHost.started(SocialChannelPickActivity.class);
        SocialChannelPickActivity picker = AppHost.launch(SocialChannelPickActivity.class, pick);
        AppHost.runUntil(() -> AppHost.texts(picker).contains("Design"));
        AppHost.click(picker, "Design");
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        post.postTextEditor.setText("Lunch at noon");
        post.appBar.getMenu().performIdentifierAction(ViewIds.action_submit, 0);
        assertTrue(AppHost.runUntil(() -> Home.rowOf(home, "Lunch at noon") >= 0));
        // Row 2 is the first one under the featured row and the sort header, so the new post leads
        // even though more pages exist.
        assertEquals(2, Home.rowOf(home, "Lunch at noon"));
    }

    @Test
    public void feedServerErrorIsShownInTheList() {
        // An entry the server cannot read makes the feed request fail (HTTP 400).
        server.list("feed").add(new JsonObject());
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof HomeFragment
                && ((HomeFragment) dashboard.getCurrentFragment()).feedAdapter.hasFooter());
        HomeFragment home = (HomeFragment) dashboard.getCurrentFragment();
        // Row fetches the last adapter position so that the error row is bound before the texts
        // are read.
        Home.row(home, home.feedAdapter.getItemCount() - 1);
        // No posts: the list ends in the error row and pull-to-refresh is off.
        assertEquals(2, home.feedItems.size());
        assertTrue(AppHost.texts(dashboard).contains("Error"));
        assertFalse(home.swipeRefresh.isEnabled());
    }

    @Test
    public void todaysWishCardOpensTheWishScreen() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        AppHost.runUntil(() -> home.topWishLayout.getVisibility() == View.VISIBLE);
        View card = home.wishPager.getLayoutManager().findViewByPosition(0);
        // Position 0 of the wish pager is today's first wish.
        assertNotNull(Home.text(card, "Happy birthday Cleo"));
        // A birthday (wish type 1) card has the birthday colour, as the wish screen has its icon.
        assertEquals(dashboard.getColor(ColorIds.birthday),
                ((ColorDrawable) card.findViewById(ViewIds.topWishLayout).getBackground()).getColor());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Home.click(home.wishPager, "Happy birthday Cleo");
        Intent wish = AppHost.started(ActivityWish.class);
        assertNotNull("the wish screen opens", wish);
        // The wish screen gets the wishes as a parcelable list; 651 is the birthday wish's content
        // id.
        ArrayList<Content> wishes = wish.getParcelableArrayListExtra("extra_wishes");
        assertEquals(651, wishes.get(0).getId());
    }

    @Test
    public void shareSendsTheItemsLink() {
        HomeFragment home = Home.open();
        // The share button sits inside the row, so the row is looked up by its title first.
        View row = Home.row(home, Home.rowOf(home, "Winter party"));
        row.findViewById(ViewIds.rlInternalShare).performClick();
        Intent chooser = AppHost.started(Intent.ACTION_CHOOSER);
        // The chooser wraps the send intent, whose text is the item's title, a space and the share
        // link ending in the content id, 402.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Winter party http://127.0.0.1/acme/share/402", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openingAnItemShowsItsDetailScreen() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        // Row gets the row of the title, then the click is made on that same text inside it.
        Home.click(Home.row(home, Home.rowOf(home, "Quarterly update")), "Quarterly update");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof ContentDetailFragment);
        assertEquals(401, dashboard.getCurrentFragment().getArguments().getInt("extra_content_id"));
        dashboard.onBackPressed();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);

        Home.click(Home.row(home, Home.rowOf(home, "Great launch")), "Great launch");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof RecognitionDetailFragment);
        assertEquals(551, dashboard.getCurrentFragment().getArguments().getInt("extra_content_id"));
        dashboard.onBackPressed();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);

        // A social post's row has no single title text to click, so its parent layout is clicked.
        Home.row(home, Home.rowOf(home, "Hello from the design team! New brand colours are in the #design channel.")).findViewById(ViewIds.llSocialFeedParent).performClick();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedDetailsFragment);
        // Posts use their own argument key, EXTRA_FEED_ID, unlike contents and recognitions.
        assertEquals(301, dashboard.getCurrentFragment().getArguments().getInt("EXTRA_FEED_ID"));
        dashboard.onBackPressed();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);

        Home.click(Home.row(home, Home.rowOf(home, "Team pulse")), "Team pulse");
        // A survey item opens an activity rather than a fragment.
        Intent survey = AppHost.started(ActivityInteractionWelcome.class);
        assertNotNull("the survey opens", survey);
    }

    @Test
    public void qrScanResultOpensItsDeepLink() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        home.addButton.performClick();
        AppHost.settle();
        Home.click(home.actionButtonsLayout, "Campaign scan");
        Intent scan = AppHost.started(QRScannerActivity.class);
        assertNotNull("the scanner opens", scan);
        // The scanner's result is handed to the dashboard directly under the qrCodeData key, as a
        // scan would return it.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "https://acme.test/news/7"));
        Intent link = AppHost.started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://acme.test/news/7", link.getDataString());

        // A code that is no link is refused with a message.
        Home.click(home.actionButtonsLayout, "Campaign scan");
        scan = AppHost.started(QRScannerActivity.class);
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "hello"));
        // A scanned text that is not a link starts nothing and shows the no-data message as a
        // toast.
        assertEquals(dashboard.getString(StringResourceIds.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    /** The titles listed by the content list the dashboard shows, if any. */
    private static List<String> titles(DashboardActivity dashboard) {
        // Stays empty while any other fragment is current, so a caller polling for a title keeps
        // waiting.
        List<String> titles = new ArrayList<>();
        if (dashboard.getCurrentFragment() instanceof ContentListFragment) {
            ((ContentListFragment) dashboard.getCurrentFragment()).contentList.forEach(c -> titles.add(c == null ? null : c.getTitle()));
        }
        return titles;
    }

    private static JsonObject entry(int id, int contentId) {
        // A feed entry of type content whose itemId names the content the feed row shows; id and
        // contentId are independent, so many entries may share one content.
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("type", "content");
        entry.addProperty("itemId", contentId);
        return entry;
    }
}
