/*
 * Exercises the social feed against the StubServer: paging a channel's posts, the like, flag,
 * share and delete actions of a row, links in comments and in post text, and a channel left with
 * no posts. Tests seed or edit the server's posts array before opening the tab, act through the
 * row views that SocialScreens finds, and poll with AppHost.runUntil until the fragment's feedList
 * and the server's JSON both show the result. post reads the live posts array; posts counts only
 * the non-null entries of a fragment's feedList. runUntilIdle stands in for runUntil where the
 * main looper has to drain.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import anniversary.SocialFeedFragment;
import anniversary.SocialFeedFragment2;
import app.dialogs.FlagDialog;
import app.res.StringResourceIds;
import dialogs.CustomAlertDialog;
import server.StubServer;
import start.AppHost;

/** The social feed: a channel's posts page by page, and the actions of a post's row. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set by startServer before each test; post and the seeding loops work on its db.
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
    public void channelFeedAppendsTheNextPageOnScroll() {
        // The design channel gets 12 older posts: 13 in all, a page holds 10.
        JsonArray posts = server.db.getAsJsonArray("posts");
        // Each copy is of the first seeded post, so it keeps that post's channel; ids run from 280
        // to 291.
        for (int i = 0; i < 12; i++) {
            JsonObject post = posts.get(0).getAsJsonObject().deepCopy();
            // The copy with i = 0 gets id 280 and the smallest day, so in the newest-first order
            // it sorts last, at index 12 once both pages are in.
            post.addProperty("id", 280 + i);
            post.addProperty("postText", "Design note " + i);
            post.addProperty("commentCount", 0);
            // For i from 0 to 11 the day is 10 to 21, always two digits, so comparing postedOn as
            // strings still orders the copies by date.
            post.addProperty("postedOn", "2026-11-" + (10 + i) + "T10:00:00.000Z");
            posts.add(post);
        }
        SocialFeedFragment2 tab = SocialScreens.openTab();
        // The row's channel opens the channel's own feed.
        SocialScreens.row(tab.feedRecyclerView, 301).rlSocialChannel.performClick();
        DashboardActivity dashboard = (DashboardActivity) tab.getActivity();
        // Ten posts is one full page: the server turns page index 0 with limit 10 into items 0 to
        // 9.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedFragment
                && posts((SocialFeedFragment) dashboard.getCurrentFragment()) == 10);
        SocialFeedFragment channel = (SocialFeedFragment) dashboard.getCurrentFragment();
        assertEquals(10, posts(channel));
        // Post 301 is the newest in the channel, so it heads the first page.
        assertEquals(301, channel.feedList.get(0).getPostId());

        // Scrolls far past the end so the list asks for page index 1, which the server answers
        // with items 10 to 12.
        channel.feedRecycler.scrollBy(0, 100_000);
        AppHost.runUntil(() -> posts(channel) == 13);
        assertEquals(13, posts(channel));
        assertEquals(280, channel.feedList.get(12).getPostId());
        // posts skips nulls, so this separately checks that no null entry is left in the list
        // after the second page.
        assertFalse(channel.feedList.contains(null));
    }

    @Test
    public void rowLikesFlagsSharesAndDeletes() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        SocialFeedView row = SocialScreens.row(tab.feedRecyclerView, 301);
        // Likes post 301 from its row; the layout below runs before the request returns.
        row.rlLike.performClick();
        // The row is laid out again before the server answers: the post keeps the state asked for.
        RecyclerView list = tab.feedRecyclerView;
        // EXACTLY specs with the list's current width and height run measure and layout again
        // without changing its size, which binds the rows anew.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Right after the layout the tab's copy of post 301 must still be liked, without waiting
        // for the server.
        assertTrue(tab.feedList.stream().anyMatch(p -> p != null && p.getPostId() == 301 && p.isLiked()));
        // The server adds one to the stored likeCount when the user had no like on the item yet,
        // so 3 shows the like was counted once.
        AppHost.runUntil(() -> post(301).get("likeCount").getAsInt() == 3);
        assertTrue(post(301).get("liked").getAsBoolean());

        // Someone else's post: the row menu flags it.
        SocialScreens.menu(tab, row, StringResourceIds.flag_report);
        // The flag dialog is added to the activity's fragment manager under its class name as tag.
        FlagDialog flag = (FlagDialog) tab.getActivity().getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        flag.tvComment.setText("Spam");
        flag.sendButton.performClick();
        // has is checked first because the post gains a flagged field only once it is flagged; get
        // would otherwise return null.
        AppHost.runUntil(() -> post(301).has("flagged") && post(301).get("flagged").getAsBoolean());
        assertEquals("Spam", post(301).get("flagComment").getAsString());

        // Sharing asks the server for the post's link and hands the post to the share sheet.
        SocialScreens.row(tab.feedRecyclerView, 300).rlInternalShare.performClick();
        // The chooser intent carries the actual share intent under EXTRA_INTENT, whose text is
        // checked below.
        Intent sent = AppHost.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("La oficina cierra el viernes"));

        // The author's own post: the row menu deletes it after confirming.
        SocialScreens.menu(tab, SocialScreens.row(tab.feedRecyclerView, 303), StringResourceIds.delete);
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Waits for the server to drop the post and for the tab's list to lose it too.
        AppHost.runUntil(() -> post(303) == null && tab.feedList.stream().noneMatch(p -> p != null && p.getPostId() == 303));
        assertNull(post(303));
        assertTrue(tab.feedList.stream().noneMatch(p -> p != null && p.getPostId() == 303));
    }

    @Test
    public void commentLinksOpenThePageAndTheMentionedProfile() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        SocialScreens.row(tab.feedRecyclerView, 301).rlComment.performClick();
        CommentsAndLikesActivity comments = AppHost.follow(CommentsAndLikesActivity.class);
        // A one-element array lets the wait's lambda store the view it finds, as locals it
        // captures must be effectively final.
        RichTextView[] text = new RichTextView[1];
        // Searches the comments screen until some RichTextView shows text containing "Ben Ortiz";
        // that view holds both links.
        AppHost.runUntil(() -> (text[0] = richText(comments.getWindow().getDecorView(), "Ben Ortiz")) != null);
        Spanned shown = (Spanned) text[0].getText();

        // Clicking the link span opens a view intent with the link's address.
        span(shown, "the brand page").onClick(text[0]);
        assertEquals("https://acme.test/brand", AppHost.started(Intent.ACTION_VIEW).getDataString());
        span(shown, "Ben Ortiz").onClick(text[0]);
        // The mention opens the user's profile in AppContentActivity, with the user's id inside a
        // bundle extra.
        Intent profile = AppHost.started(AppContentActivity.class);
        assertEquals(2, profile.getBundleExtra("extra_app_content_screen_args").getInt("extra_user_id"));
    }

    @Test
    public void aPostSentWithoutPermissionsStillOpensItsComments() {
        // The server's post loses its permissions field before the tab loads it, so the row is
        // built from a post sent without them.
        post(301).remove("permissions");
        SocialFeedFragment2 tab = SocialScreens.openTab();
        SocialScreens.row(tab.feedRecyclerView, 301).rlComment.performClick();
        assertNotNull(AppHost.started(CommentsAndLikesActivity.class));
    }

    @Test
    public void hashtagInAPostOpensTheTagsFeed() {
        // A second design post without the tag: the tag's feed leaves it out.
        JsonObject untagged = post(301).deepCopy();
        untagged.addProperty("id", 290);
        untagged.addProperty("postText", "Design review at noon.");
        server.db.getAsJsonArray("posts").add(untagged);
        SocialFeedFragment2 tab = SocialScreens.openTab();
        SocialFeedView row = SocialScreens.row(tab.feedRecyclerView, 301);
        // Clicks the hashtag span in the post's text, with the inner text view as the view
        // clicked.
        span((Spanned) row.expandTextView.getText(), "#design").onClick(row.expandTextView.expandableTextView);
        DashboardActivity dashboard = (DashboardActivity) tab.getActivity();
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedFragment
                && posts((SocialFeedFragment) dashboard.getCurrentFragment()) > 0);
        SocialFeedFragment feed = (SocialFeedFragment) dashboard.getCurrentFragment();
        // The hashtag feed keeps the tag with its leading # sign.
        assertEquals("#design", feed.hashTag);
        // One post only: the untagged copy, 290, is left out, as the server keeps only posts whose
        // text contains the tag.
        assertEquals(1, posts(feed));
        assertEquals(301, feed.feedList.get(0).getPostId());
    }

    @Test
    public void channelWithoutPostsSettlesOnAnEmptyList() throws Exception {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        SocialFeedView row = SocialScreens.row(tab.feedRecyclerView, 301);
        // The design channel's one post is taken down after the tab listed it: the channel has none.
        server.db.getAsJsonArray("posts").remove(post(301));
        row.rlSocialChannel.performClick();
        DashboardActivity dashboard = (DashboardActivity) tab.getActivity();
        // Its empty first page arrives and the main looper goes idle.
        assertTrue(runUntilIdle(() -> dashboard.getCurrentFragment() instanceof SocialFeedFragment
                && ((SocialFeedFragment) dashboard.getCurrentFragment()).viewModel.getPostsLiveData().getValue() != null));
        SocialFeedFragment channel = (SocialFeedFragment) dashboard.getCurrentFragment();
        // Still the design channel, id 12, though it now has no posts.
        assertEquals(12, channel.viewModel.getChannel().getId());
        assertEquals(0, channel.feedRecycler.getAdapter().getItemCount());
    }

    /**
     * Runs the main looper as AppHost.runUntil does until the condition holds, but at most 1000 of
     * its due tasks at a time: a screen that keeps posting to itself fails the wait, not hangs it.
     */
    private static boolean runUntilIdle(BooleanSupplier condition) throws InterruptedException {
        // The main looper of the test thread, run one task at a time below.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Gives up and answers false after 20 seconds of wall time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Moving the clock on by 20 ms each round brings delayed tasks due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // Runs every due task; the count resets each round, so 1000 tasks in one round fail
            // the test at once.
            for (int tasks = 0; !main.isIdle(); tasks++) {
                assertTrue("the main looper never idles", tasks < 1000);
                main.runOneTask();
            }
            // The sleep gives work off the main thread, such as server replies, time to post its
            // results.
            Thread.sleep(20);
        }
        return true;
    }

    /** The clickable span that covers the text. */
    private static ClickableSpan span(Spanned text, String label) {
        // The label must appear in the text and lie under a clickable span, else the [0] below
        // indexes an empty array and throws; where several spans cover it, the first returned is
        // used.
        int start = text.toString().indexOf(label);
        return text.getSpans(start, start + label.length(), ClickableSpan.class)[0];
    }

    private static RichTextView richText(View view, String text) {
        // Depth first: a matching view is returned before its children are looked at, and the
        // first match in child order wins; null when none matches.
        if (view instanceof RichTextView && ((RichTextView) view).getText().toString().contains(text)) {
            return (RichTextView) view;
        }
        // The instanceof check in the loop condition ends it at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RichTextView found = richText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Null when the server holds no post with this id, as after a delete.
     */
    private JsonObject post(int id) {
        return StubServer.find(server.db.getAsJsonArray("posts"), String.valueOf(id));
    }

    /**
     * Counts only non-null entries of the fragment's feedList; for example 10 posts and one null
     * entry give 10.
     */
    private static int posts(SocialFeedFragment channel) {
        int count = 0;
        for (Object post : channel.feedList) {
            count += post == null ? 0 : 1;
        }
        return count;
    }
}
