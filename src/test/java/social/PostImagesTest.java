/*
 * Checks that tapping the second image of a post's row in the social feed opens the
 * drag-to-dismiss viewer on that image, with every page loaded. Each test gets a fresh stub
 * server. Two generated PNGs go into the server's file store, and their media entries are attached
 * to post 303 in its data before the tab is opened. The test then finds the row, taps the image
 * and follows the viewer's start. It runs the looper until both pages hold drawables.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import anniversary.SocialFeedFragment2;
import server.StubServer;
import start.AppHost;

/** A post's images open in the full-screen viewer, on the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class PostImagesTest {

    /**
     * Replaced before each test and stopped after it, so the media written into its files and data
     * reach no other test.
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
    public void aRowsSecondImageOpensTheViewerShowingTheImages() throws Exception {
        // Post 303 carries two uploaded images, as the server keeps a post's media.
        JsonArray media = new JsonArray();
        for (String name : new String[]{"roof.png", "menu.png"}) {
            server.files.put(name, png());
            JsonObject item = new JsonObject();
            // media.size() is read before the item is added, so the ids come out as 950 and 951.
            item.addProperty("id", 950 + media.size());
            // Full image and thumbnail point at the same served file, so either one the row or the
            // viewer asks for resolves.
            item.addProperty("url", server.baseUrl() + "files/" + name);
            item.addProperty("thumbnailUrl", server.baseUrl() + "files/" + name);
            item.addProperty("name", name);
            media.add(item);
        }
        // The media must be in the server's data before openTab, since that is when the feed first
        // fetches the posts.
        StubServer.find(server.db.getAsJsonArray("posts"), "303").add("media", media);

        SocialFeedFragment2 tab = SocialScreens.openTab();
        // Scrolls the feed until the row for post 303 is bound; it is null if no position shows
        // it.
        SocialFeedView row = SocialScreens.row(tab.feedRecyclerView, 303);
        ((ViewGroup) row.asymmetricView.getChildAt(1)).getChildAt(0).performClick();
        // follow returns null if no viewer start is recorded within 20 s of real time, which the
        // next assert reports.
        DragToDismissActivity viewer = AppHost.follow(DragToDismissActivity.class);
        assertNotNull("the viewer opens", viewer);
        // Page index 1 matches the tapped child at index 1, the row's second image.
        assertEquals(1, viewer.pager.getCurrentItem());
        // Each page shows its image.
        assertTrue(AppHost.runUntil(() -> viewer.pager.getChildCount() == 2
                && image(viewer, 0).getDrawable() != null && image(viewer, 1).getDrawable() != null));
    }

    private static ImageView image(DragToDismissActivity viewer, int page) {
        // Takes the first child of the page's view group as its image.
        return (ImageView) ((ViewGroup) viewer.pager.getChildAt(page)).getChildAt(0);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 RGB image is enough for the app's image loading to decode, and no test reads its
        // pixels.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
