/*
 * Runs the rewards catalogue, the claimed-rewards list, the gift-card web page and the
 * leaderboards under Robolectric against a stub server. Each flow enters through fromDrawer, which
 * signs in, waits for the drawer's entries, clicks one and follows the activity it starts; the
 * tests then poll screen texts with AppHost.runUntil. Outcomes are checked on two sides: in the
 * views and dialogs, and in the stub server's user record and lists. The gift-card tests drive the
 * page's JavaScript bridge and chrome client directly, in place of a page script.
 */
package rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.ProfileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import app.res.ViewIds;
import app.torbefen.ClaimRewardListFragment;
import leaderboard.LeaderboardScreen;
import score.LeaderboardScoreActivity;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** Rewards and leaderboards, each opened from the profile drawer of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Replaced for each test, so points or claims changed by one test do not carry over.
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
    public void catalogueAppendsTheNextPage() {
        Activity screen = fromDrawer(v -> v.hubRewardsOption, AppContentActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvClaimRewards);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Coffee voucher"));
        // A long scroll reaches the list's end and triggers the next page.
        list.scrollBy(0, 100_000);
        // Five rewards a page: the sixth is appended under the first five, not in their place.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(6, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        AppHost.settle();
        assertTrue(AppHost.texts(screen).contains("Coffee voucher"));
    }

    @Test
    public void aRefreshThatFindsNoRewardsEmptiesTheCatalogueAndStops() {
        AppContentActivity screen = fromDrawer(v -> v.hubRewardsOption, AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Coffee voucher"));
        // Every reward is removed from the server after the first page is shown, so the refresh
        // gets an empty answer.
        while (server.list("rewards").size() > 0) {
            server.list("rewards").remove(0);
        }
        SwipeRefreshLayout swipe = screen.findViewById(ViewIds.swipe_container);
        swipe.setRefreshing(true);
        // The refresh is started on the catalogue fragment directly, after setting the spinner as
        // a swipe would.
        screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClaimRewardListFragment).findFirst()
                .map(f -> (ClaimRewardListFragment) f).get().onRefresh();
        AppHost.runUntil(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        // The old rows are cleared, not kept, and the spinner stops.
        assertEquals(0, ((RecyclerView) screen.findViewById(ViewIds.rvClaimRewards)).getAdapter().getItemCount());
    }

    @Test
    public void claimingAQuantitySpendsPointsAndListsTheClaim() {
        Activity screen = fromDrawer(v -> v.hubRewardsOption, AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Coffee voucher"));
        AppHost.click(screen, "Claim");
        Dialog stepper = ShadowDialog.getLatestDialog();
        // The stepper starts at one, so two taps on plus make a quantity of three, which the claim
        // count of 3 confirms.
        stepper.findViewById(ViewIds.ivPlus).performClick();
        stepper.findViewById(ViewIds.ivPlus).performClick();
        stepper.findViewById(ViewIds.btnClaim).performClick();
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The reward's own thank-you text is shown as the alert's message once the claim succeeds.
        assertEquals("Enjoy your coffee!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 3 x 20 points from the data file's 120.
        assertEquals(60, server.currentUser().get("points").getAsInt());
        // Each unit claimed is stored as its own claim on the server.
        assertEquals(3, server.list("claims").size());

        // The claim is listed under my claimed rewards.
        Activity claims = fromDrawer(v -> v.torbeFenOption, AppContentActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(claims).contains("Coffee voucher")));
    }

    @Test
    public void aClaimBeyondThePointsShowsTheServersError() {
        // Fewer points than the second reward costs, so the server refuses the claim.
        server.currentUser().addProperty("points", 50);
        Activity screen = fromDrawer(v -> v.hubRewardsOption, AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Company hoodie"));
        RecyclerView list = screen.findViewById(ViewIds.rvClaimRewards);
        // The second row is the higher-priced reward; clickIn picks its Claim button by text.
        clickIn(list.findViewHolderForAdapterPosition(1).itemView, "Claim");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for a dialog other than the confirm one catches the error the server sent back.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Not enough points"));
        // A refused claim spends nothing.
        assertEquals(50, server.currentUser().get("points").getAsInt());
    }

    @Test
    public void aRewardsDetailAndAClaimsDetailOpenFromTheirLists() {
        Activity screen = fromDrawer(v -> v.hubRewardsOption, AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Extra day off"));
        RecyclerView list = screen.findViewById(ViewIds.rvClaimRewards);
        ((ViewGroup) list.findViewHolderForAdapterPosition(2).itemView).getChildAt(0).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(screen).contains("One more day of leave this year.")));

        Activity claims = fromDrawer(v -> v.torbeFenOption, AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(claims).contains("Book token"));
        AppHost.click(claims, "Book token");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(claims).contains("A book of your choice.")));
    }

    @Test
    public void theGiftCardPageReportsItsResultByBroadcast() throws Exception {
        Activity claims = giftCardPage();
        WebView page = claims.findViewById(ViewIds.wvLogin);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page loads from the server under the claim's id, 702.
        assertEquals(server.baseUrl() + "giftcard/702", url);
        // The user's token goes along as a header on the page load.
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("user-token").startsWith("token-"));

        // A one-element array lets the anonymous receiver hand its value back out.
        boolean[] redeemed = new boolean[1];
        LocalBroadcastManager.getInstance(claims).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redeemed[0] = intent.getBooleanExtra("tangoSuccess", false);
            }
        }, new IntentFilter("reward_redeemed_action"));
        // What the page's Redeem button does: the server marks the claim, the page posts the answer.
        Object bridge = shadowOf(page).getJavascriptInterface("postMessage");
        // The bridge object is looked up through the WebView shadow, so its postMessage is invoked
        // by reflection; post sends the redeem request and passes on the server's answer as the
        // message.
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, post(url + "/redeem"));
        // The broadcast is checked after back and settle.
        claims.onBackPressed();
        AppHost.settle();
        assertTrue(redeemed[0]);
        assertTrue(claims.isFinishing());
        assertTrue(StubServer.find(server.list("claims"), "702").get("isRedeemed").getAsBoolean());
    }

    @Test
    public void anErrorThatTheGiftCardPagePostsClosesItOnTheMainThread() throws Exception {
        Activity claims = giftCardPage();
        Object bridge = shadowOf((WebView) claims.findViewById(ViewIds.wvLogin)).getJavascriptInterface("postMessage");
        // The page's script calls the bridge on a thread of the WebView's own.
        Thread script = new Thread(() -> {
            try {
                bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"tangoError\":\"declined\"}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        // Right after the script thread ends the screen is not finishing yet: the close is posted
        // to the main thread and only runs on settle.
        assertFalse("closed on the script's thread", claims.isFinishing());
        AppHost.settle();
        assertTrue(claims.isFinishing());
    }

    @Test
    public void aConfirmOfTheGiftCardPageDismissedWithBackAnswersCancel() {
        Activity claims = giftCardPage();
        WebView page = claims.findViewById(ViewIds.wvLogin);
        // The result's receiver does nothing; only whether it was cancelled is checked.
        JsResult result = new JsResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsConfirm(page, shadowOf(page).getLastLoadedUrl(), "Leave the page?", result);
        // Cancelling the dialog is what the back key does to it.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.settle();
        assertTrue("the page's script goes on", shadowOf(result).wasCancelled());
    }

    @Test
    public void aLeaderboardPagesSwitchesPeriodAndShowsItsScoring() {
        Activity boards = fromDrawer(v -> v.leaderboardOption, LeaderboardScreen.class);
        AppHost.runUntil(() -> AppHost.texts(boards).contains("Top recognizers"));
        AppHost.click(boards, "Top recognizers");
        Activity board = AppHost.follow(AppContentActivity.class);
        RecyclerView rows = board.findViewById(ViewIds.rvLeaderBoard);
        // One page: Ben and Cleo lead, Ada (the signed-in user) follows them.
        AppHost.runUntil(() -> AppHost.texts(board).contains("Ben Ortiz"));
        rows.scrollBy(0, 100_000);
        AppHost.runUntil(() -> AppHost.texts(board).contains("Ada Lane"));
        // Each of the three users is counted by surname; the signed-in user can also show in the
        // pinned self row, which is subtracted so that each counts once.
        assertEquals(3, count(board, "Ortiz") + count(board, "Park") + count(board, "Lane") - pinned(board));

        board.findViewById(ViewIds.ivIcon).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.recycler) != null);
        // The current period first, then the server's earlier ones; picking one loads its ranking.
        RecyclerView periodList = ShadowDialog.getLatestDialog().findViewById(ViewIds.recycler);
        // Two periods: the current one and one earlier period from the server.
        assertEquals(2, periodList.getAdapter().getItemCount());
        // The period list reacts to touches, so the row gets a tap and not performClick.
        tap(periodList, periodList.findViewHolderForAdapterPosition(1).itemView);
        // The earlier period's ranking has no one with the second surname, which shows the new
        // ranking is loaded and not just the title.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(board).contains("Last week") && count(board, "Park") == 0));

        // The score menu lists the activities that earn points on this leaderboard.
        androidx.appcompat.widget.Toolbar bar = board.findViewById(ViewIds.app_bar);
        // The score menu item starts a separate activity listing the activities that earn points.
        bar.getMenu().performIdentifierAction(ViewIds.action_leaderboard_score, 0);
        Activity score = AppHost.follow(LeaderboardScoreActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(score).contains("Recognize a colleague")));
    }

    @Test
    public void backFromAProfileListsEachUserOfTheLeaderboardOnce() {
        Activity boards = fromDrawer(v -> v.leaderboardOption, LeaderboardScreen.class);
        AppHost.runUntil(() -> AppHost.texts(boards).contains("Top recognizers"));
        AppHost.click(boards, "Top recognizers");
        AppContentActivity board = AppHost.follow(AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(board).contains("Ben Ortiz"));
        ((RecyclerView) board.findViewById(ViewIds.rvLeaderBoard)).scrollBy(0, 100_000);
        AppHost.runUntil(() -> AppHost.texts(board).contains("Ada Lane"));
        // A row opens that user's profile over the board; back rebuilds the board from its first page.
        AppHost.click(board, "Cleo Park");
        assertTrue(AppHost.runUntil(() -> board.getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof anniversary.ProfileFragment));
        board.onBackPressed();
        AppHost.runUntil(() -> board.findViewById(ViewIds.rvLeaderBoard) != null);
        RecyclerView rows = board.findViewById(ViewIds.rvLeaderBoard);
        // Each poll scrolls down again, since the rebuilt board loads its pages anew.
        AppHost.runUntil(() -> {
            rows.scrollBy(0, 100_000);
            return AppHost.texts(board).contains("Ben Ortiz") && AppHost.texts(board).contains("Ada Lane");
        });
        // Each user counted once shows the reload replaced the old rows instead of appending to
        // them.
        assertEquals(1, count(board, "Ortiz"));
        assertEquals(1, count(board, "Park"));
        assertEquals(1, count(board, "Lane") - pinned(board));
    }

    /** A finger tap on a row of a list that listens to touches rather than clicks. */
    private static void tap(RecyclerView list, View row) {
        // getX and getY are relative to the row's parent, the list, so this is the row's centre in
        // the list's own coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart read as a tap, not a drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    private static int count(Activity activity, String name) {
        // Counts texts that contain the name, so one view holding two matches counts once.
        int n = 0;
        for (String text : AppHost.texts(activity)) {
            n += text.contains(name) ? 1 : 0;
        }
        return n;
    }

    private static int pinned(Activity activity) {
        // 1 when the signed-in user's pinned row is on screen, else 0; the board can list that
        // user a second time there.
        View self = activity.findViewById(ViewIds.rlSelfUser);
        return self != null && self.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /** Opens my claimed rewards from the drawer and the gift-card claim's page from its row. */
    private static Activity giftCardPage() {
        Activity claims = fromDrawer(v -> v.torbeFenOption, AppContentActivity.class);
        // The gift-card claim's row opens the page as soon as it is clicked.
        AppHost.runUntil(() -> AppHost.texts(claims).contains("Gift card 10 EUR"));
        AppHost.click(claims, "Gift card 10 EUR");
        return claims;
    }

    /** Signs in, taps the drawer entry and follows the screen that it starts. */
    private static <T extends Activity> T fromDrawer(Function<ProfileView, View> entry, Class<T> type) {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        ProfileView drawer = AppHost.first(dashboard.getWindow().getDecorView(), ProfileView.class);
        // The rewards entry being visible shows that the drawer's entries are filled in, whichever
        // entry is clicked next.
        AppHost.runUntil(() -> drawer.hubRewardsOption.getVisibility() == View.VISIBLE);
        // The entry is passed to the drawer's own click handler, not clicked on the view.
        drawer.onClick(entry.apply(drawer));
        return AppHost.follow(type);
    }

    private static void clickIn(View row, String text) {
        // Matches the text case-insensitively among the row's touchable views, and clicks only the
        // first match; if none match, nothing happens.
        for (View child : row.getTouchables()) {
            if (child instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) child).getText().toString())) {
                child.performClick();
                AppHost.settle();
                return;
            }
        }
    }

    private static String post(String url) throws Exception {
        // Sends a POST with no body to the stub server and returns the response body decoded as
        // UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // getInputStream throws on an HTTP error status, so a failed redeem fails the test here.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
