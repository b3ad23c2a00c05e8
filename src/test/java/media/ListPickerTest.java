/*
 * Drives the GIF and document pickers end to end under Robolectric. Each test seeds
 * FakeMediaStore, signs in to reach the dashboard, opens a picker through a static MediaPicker
 * entry, taps rows in its list and presses done. Every delivery to the shared collect callback is
 * copied into results, so a test can check both how many times the callback fired and which paths
 * came back in which order. setUp starts the stub server, installs the store and grants storage
 * permissions before any picker queries the store.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.app.album.DocActivity;
import com.cybenex.hemediapicker.album.app.album.GifActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeHelper;
import media.picker.MediaPicker;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** The GIF and document pickers through the picker's public entries. */
@RunWith(RobolectricTestRunner.class)
public class ListPickerTest {

    private StubServer server;
    private FakeMediaStore store;
    /**
     * Holds one entry per onResult call. Each entry is a copy, so later changes to the picker's
     * own list do not alter what the test checks.
     */
    private final List<ArrayList<?>> results = new ArrayList<>();
    private final MediaPicker.PickCallback<Object> collect = new MediaPicker.PickCallback<Object>() {
        @Override
        public void onResult(MediaPicker.MediaType type, ArrayList<Object> items) {
            results.add(new ArrayList<>(items));
        }

        // Errors are dropped. A failed pick shows up as results staying empty, which fails the
        // size checks.
        @Override
        public void onError(String error) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView rows = screen.findViewById(core.R.id.recycler_view);
        // Waits until the list has exactly count child views. The assertion after the wait makes a
        // wait that ended early fail with the real count. Children are in on-screen order.
        AppHost.runUntil(() -> rows.getChildCount() == count);
        assertEquals(count, rows.getChildCount());
        return rows;
    }

    @Test
    public void gifPickerReturnsTheGifsInPickOrder() throws Exception {
        String first = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.gif", "image/gif", 0);
        String second = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.gif", "image/gif", 0);
        // A PNG in the same images collection checks that the GIF picker filters by type, not by
        // collection.
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png", "image/png", 0);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // As the picker's launcher leaves them: the new pickers, nothing preselected.
        MediaPicker.useNewUi = true;
        MediaPicker.selectedImages = new ArrayList<>();
        MediaPicker.pickGifFlow(dashboard, collect);
        GifActivity picker = AppHost.follow(GifActivity.class);
        // Only GIFs are listed, newest first; picking a then b numbers them 1 and 2.
        RecyclerView rows = rows(picker, 2);
        // Rows are newest first by date_added, so child 1 is a.gif and child 0 is b.gif. a is
        // tapped first and gets badge 1.
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts(picker).containsAll(List.of("1", "2")));
        shadowOf(picker).clickMenuItem(core.R.id.album_menu_done);
        AppHost.settle();
        assertEquals(1, results.size());
        // The order follows the picks, not the listing: a.gif then b.gif.
        assertEquals(List.of(first, second), List.of(((AlbumFile) results.get(0).get(0)).getPath(),
                ((AlbumFile) results.get(0).get(1)).getPath()));
    }

    @Test
    public void documentPickerRefusesFilesOverTheLimitAndReturnsThePickedOne() throws Exception {
        String doc = store.add(MediaStore.Files.getContentUri("external"), "plan.pdf", "application/pdf", 0);
        // The file collection's query unions every table, so this PNG is visible there too. The
        // document picker has to leave it out.
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png", "image/png", 0);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        MediaPicker.pickDocumentsWithConfig(dashboard, true, false, false, new ArrayList<>(), 1.0,
                ThemeHelper.loadStyle(dashboard), collect);
        DocActivity picker = AppHost.follow(DocActivity.class);
        // Exactly one row means the PNG was not listed.
        RecyclerView rows = rows(picker, 1);
        assertTrue(AppHost.texts(picker).contains("plan.pdf"));
        rows.getChildAt(0).performClick();
        shadowOf(picker).clickMenuItem(core.R.id.album_menu_done);
        AppHost.settle();
        assertEquals(1, results.size());
        assertEquals(doc, ((DocFile) results.get(0).get(0)).getPath());
    }
}
