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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;
import anniversary.SocialFeedDetailsFragment;
import app.contentlist.ContentDetailFragment;
import app.contentlist.RecognitionDetailFragment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.wish.ActivityWish;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.activities.QRScannerActivity;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.InteractionListFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import adapters.FeedAdapter;
import app.res.ColorIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** The home tab's jobs, each from the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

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
    public void menuShowsBadgesAndASubMenuEntryOpensItsScreen() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        // News and Events each have one unseen notification: their badge shows 1.
        List<String> texts = AppHost.texts(dashboard);
        assertEquals("1", texts.get(texts.indexOf("News") + 1));
        assertEquals("1", texts.get(texts.indexOf("Events") + 1));
        Home.menu(home, "Resources");
        assertTrue("the sub-menu pops up", home.subMenuPopup.isShowing());
        View popup = home.subMenuPopup.getContentView();
        assertNotNull(Home.text(popup, "Handbook"));
        Home.tap(Home.text(popup, "Team surveys"));
        // A survey menu (type 4) opens the list of surveys on top of the tab.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof InteractionListFragment);
        assertTrue(dashboard.getCurrentFragment() instanceof InteractionListFragment);
    }

    @Test
    public void channelMenuListsTheJoinedChannels() {
        HomeFragment home = Home.open();
        Home.menu(home, "Channels");
        AppHost.runUntil(() -> home.subMenuPopup != null && Home.text(home.subMenuPopup.getContentView(), "Design") != null);
        View popup = home.subMenuPopup.getContentView();
        assertNotNull(Home.text(popup, "General"));
        assertNull("a channel not joined is not listed", Home.text(popup, "Social club"));
    }

    @Test
    public void featuredCarouselShowsFeaturedItemsAndOpensOne() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
        AppHost.runUntil(home::isFeaturedPlaced);
        CustomViewPagerLayoutUsingRecyclerView carousel =
                ((FeedAdapter.FeaturedViewHolder) home.feedRecycler.findViewHolderForAdapterPosition(0)).featuredView;
        // Featured contents and recognitions, newest first.
        List<String> titles = new ArrayList<>();
        carousel.getFaturedList().forEach(item -> titles.add(item.getTitle()));
        assertEquals(List.of("Winter party", "Great launch", "Quarterly update"), titles);
        RecyclerView pager = carousel.unifiedViewPager;
        pager.scrollToPosition(1);
        AppHost.settle();
        Home.click(pager, "Great launch");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof RecognitionDetailFragment);
        assertEquals(551, dashboard.getCurrentFragment().getArguments().getInt("extra_content_id"));
    }

    @Test
    public void feedAppendsTheNextPageAndPullToRefreshShowsTheNewest() {
        for (int id = 206; id < 214; id++) {
            server.list("feed").add(entry(id, 401));
        }
        HomeFragment home = Home.open();
        // Featured row, sort header, the first 10 of 13 entries and the loading footer.
        AppHost.runUntil(() -> home.feedItems.size() == 12);
        assertEquals("Latest", home.feedItems.get(1).getStickyHeader().getTitle());
        assertTrue(home.feedAdapter.hasFooter());
        for (int i = 0; i < 20 && home.feedItems.size() < 15; i++) {
            home.feedRecycler.scrollBy(0, 2000);
            AppHost.settle();
        }
        assertEquals("the next page is appended", 15, home.feedItems.size());

        server.list("feed").add(entry(300, 402));
        home.swipeRefresh.setRefreshing(true);
        home.onRefresh();
        AppHost.runUntil(() -> !home.swipeRefresh.isRefreshing());
        assertEquals(12, home.feedItems.size());
        assertEquals(402, home.feedItems.get(2).getContent().getId());
    }

    @Test
    public void feedServerErrorIsShownInTheList() {
        // An entry the server cannot read makes the feed request fail (HTTP 400).
        server.list("feed").add(new JsonObject());
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof HomeFragment
                && ((HomeFragment) dashboard.getCurrentFragment()).feedAdapter.hasFooter());
        HomeFragment home = (HomeFragment) dashboard.getCurrentFragment();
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
        assertNotNull(Home.text(card, "Happy birthday Cleo"));
        // A birthday (wish type 1) card has the birthday colour, as the wish screen has its icon.
        assertEquals(dashboard.getColor(ColorIds.birthday),
                ((ColorDrawable) card.findViewById(ViewIds.topWishLayout).getBackground()).getColor());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Home.click(home.wishPager, "Happy birthday Cleo");
        Intent wish = AppHost.started(ActivityWish.class);
        assertNotNull("the wish screen opens", wish);
        ArrayList<Content> wishes = wish.getParcelableArrayListExtra("extra_wishes");
        assertEquals(651, wishes.get(0).getId());
    }

    @Test
    public void shareSendsTheItemsLink() {
        HomeFragment home = Home.open();
        View row = Home.row(home, Home.rowOf(home, "Winter party"));
        row.findViewById(ViewIds.rlInternalShare).performClick();
        Intent chooser = AppHost.started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Winter party http://127.0.0.1/acme/share/402", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openingAnItemShowsItsDetailScreen() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = Home.open(dashboard);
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

        Home.row(home, Home.rowOf(home, "Hello from the design team! New brand colours are in the #design channel.")).findViewById(ViewIds.llSocialFeedParent).performClick();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedDetailsFragment);
        assertEquals(301, dashboard.getCurrentFragment().getArguments().getInt("EXTRA_FEED_ID"));
        dashboard.onBackPressed();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() == home);

        Home.click(Home.row(home, Home.rowOf(home, "Team pulse")), "Team pulse");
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
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "https://acme.test/news/7"));
        Intent link = AppHost.started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://acme.test/news/7", link.getDataString());

        // A code that is no link is refused with a message.
        Home.click(home.actionButtonsLayout, "Campaign scan");
        scan = AppHost.started(QRScannerActivity.class);
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCodeData", "hello"));
        assertEquals(dashboard.getString(StringResourceIds.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject entry(int id, int contentId) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("type", "content");
        entry.addProperty("itemId", contentId);
        return entry;
    }
}
