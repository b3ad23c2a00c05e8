/*
 * Checks that a content item's PDF attachment opens in the PDF viewer, and that the viewer follows
 * both a URI link and a page link, with PdfRendererShadow reading the file through PDFBox. report
 * builds a two-page PDF in memory, which the test serves from the stub server's files map.
 * openAttachment gives content 401 an attachment that points at that file, signs in, finds the
 * content in the home feed, taps the attachment and returns the viewer it starts. tap converts a
 * point in page points into view coordinates and sends a down and an up touch there. The second
 * test serves no file and expects the viewer to report the HTTP error and close.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;

import app.contentlist.ContentDetailFragment;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.pdfviewer.PDFView;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import item.TourOverlayHelper;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** A content's PDF attachment opens in the PDF viewer, whose links open their page or URI. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.PageShadow.class})
public class PdfViewerTest {

    // URI of the first page's web link. The same value registers the browser and checks the
    // started intent.
    private static final String RESULTS = "https://acme.test/results";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two pages of 200 x 300 points; page 1 links to RESULTS (top band) and to page 2 (bottom band). */
    private static byte[] report() throws Exception {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage first = new PDPage(new PDRectangle(200, 300));
            PDPage second = new PDPage(new PDRectangle(200, 300));
            pdf.addPage(first);
            pdf.addPage(second);
            PDAnnotationLink web = new PDAnnotationLink();
            // PDRectangle takes x, y, width and height from the bottom left. This link spans y 220
            // to 280, which is 20 to 80 from the top, so a tap at y 50 hits it.
            web.setRectangle(new PDRectangle(20, 220, 160, 60));
            PDActionURI uri = new PDActionURI();
            uri.setURI(RESULTS);
            web.setAction(uri);
            PDAnnotationLink next = new PDAnnotationLink();
            // This link spans y 20 to 80 from the bottom, or 220 to 280 from the top, so a tap at
            // y 250 hits it.
            next.setRectangle(new PDRectangle(20, 20, 160, 60));
            PDPageFitDestination to = new PDPageFitDestination();
            // The destination holds the second page object itself, which the shadow turns into
            // page index 1.
            to.setPage(second);
            next.setDestination(to);
            first.getAnnotations().add(web);
            first.getAnnotations().add(next);
            pdf.save(out);
            return out.toByteArray();
        }
    }

    /** Taps the first page (the pager's first child) at the point, in the page's points from its top left. */
    private static void tap(PDFView pdf, float x, float y) {
        ImageView page = (ImageView) pdf.getChildAt(0);
        // The page is drawn at twice its point size, then fitted into the view.
        float[] point = {x * 2, y * 2};
        // For (100, 50) the bitmap point is (200, 100). The image matrix then maps it to view
        // pixels.
        page.getImageMatrix().mapPoints(point);
        pdf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // Down and up come at the same spot 10 ms apart, so together they make a single tap.
        pdf.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, point[0], point[1], 0));
        AppHost.settle();
    }

    /** The visible fragment of the type, or null. */
    private static <T extends Fragment> T shown(DashboardActivity dashboard, Class<T> type) {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            // isVisible excludes fragments the manager still holds but that are hidden or have no
            // shown view.
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Gives content 401 an attachment of that file name, signs in, opens the content from the
     * home feed and taps the attachment; returns the PDF viewer that the tap starts.
     */
    private PDFViewPagerActivity openAttachment(String file) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", 71);
        attachment.addProperty("label", "Quarterly report.pdf");
        attachment.addProperty("path", server.baseUrl() + "files/" + file);
        JsonArray attachments = new JsonArray();
        attachments.add(attachment);
        // The attachment is added before signIn, so it is already in place when the app starts.
        StubServer.find(server.list("contents"), "401").add("attachments", attachments);

        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.runUntil(() -> {
            // The tour flag is cleared on every poll, not just once, so a value set while the
            // dashboard starts is overridden too. The wait ends once the home feed holds more than
            // two items.
            TourOverlayHelper.active = false;
            HomeFragment home = shown(dashboard, HomeFragment.class);
            return home != null && home.feedRecycler.getAdapter() != null && home.feedRecycler.getAdapter().getItemCount() > 2;
        });
        RecyclerView feed = shown(dashboard, HomeFragment.class).feedRecycler;
        // Scrolls the feed one position at a time and tries the content's title after each scroll,
        // until the detail fragment shows or the feed runs out. Each click's result is ignored
        // because the title may not be on screen yet.
        for (int i = 0; i < feed.getAdapter().getItemCount() && shown(dashboard, ContentDetailFragment.class) == null; i++) {
            feed.scrollToPosition(i);
            AppHost.settle();
            AppHost.click(dashboard, "Quarterly update");
        }
        // The attachment is found by its label, not by its file name.
        assertTrue(AppHost.click(dashboard, "Quarterly report.pdf"));
        return AppHost.follow(PDFViewPagerActivity.class);
    }

    @Test
    public void contentAttachmentOpensThePdfAndFollowsItsLinks() throws Exception {
        server.files.put("quarterly-report.pdf", report());
        // A browser is installed, so the viewer can hand the URI on.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "test.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(RESULTS)), browser);

        PDFView pdf = openAttachment("quarterly-report.pdf").pager;
        // Waits until the first page view has a width, because tap maps through that view's image
        // matrix.
        AppHost.runUntil(() -> pdf.getChildCount() > 0 && pdf.getChildAt(0).getWidth() > 0);
        assertEquals(2, pdf.getAdapter().getCount());
        assertEquals(0, pdf.getCurrentItem());

        // (100, 50) lies in the web link and should start a view intent for RESULTS. (100, 250)
        // lies in the page link and should move the pager to index 1.
        tap(pdf, 100, 50);
        assertEquals(RESULTS, AppHost.started(Intent.ACTION_VIEW).getDataString());
        tap(pdf, 100, 250);
        assertEquals(1, pdf.getCurrentItem());
    }

    @Test
    public void aFileTheServerLacksIsReportedAndTheViewerCloses() {
        PDFViewPagerActivity viewer = openAttachment("missing.pdf");
        // Nothing is put in server.files for this name. The viewer is expected to finish and toast
        // HTTP 404.
        assertTrue(AppHost.runUntil(viewer::isFinishing));
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
    }
}
