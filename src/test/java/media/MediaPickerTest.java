/*
 * Exercises the album picker, its preview screen and the profile-photo flow through the app's own
 * screens and MediaPicker entries. FakeMediaStore supplies the files and a stub server receives
 * the upload. Each test adds files to the store, signs in and opens a picker. It then drives the
 * picker by tapping grid cells with tapCell or menu items through Robolectric shadows, and checks
 * what the callback received or what the server recorded. answer delivers a result to the preview
 * screen's pending crop or trim request, so no editor screen has to run. setUp grants storage and
 * audio-recording permissions before any picker opens.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.ProfileView;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.SelcetedListActivity;
import com.cybenex.hemediapicker.cropper.CropImage;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.picker.MediaPicker;

import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** The media pickers as the app's screens open them, over the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    private StubServer server;
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the grid cell of the album's position (the camera tile is position 0). */
    static void tapCell(AlbumActivity album, int position) {
        RecyclerView grid = album.findViewById(core.R.id.recycler_view);
        // The adapter must hold more than position items. The camera tile is position 0, so the
        // newest media file is position 1.
        AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > position);
        grid.scrollToPosition(position);
        // A cell beyond the rows already laid out has no view holder until it is scrolled into
        // view. The method therefore scrolls, waits for layout, then clicks.
        AppHost.runUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void profilePhotoPickedFromTheMediaStoreIsUploadedAndSavedAsTheUsersImage() throws Exception {
        String photo = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "me.png", "image/png", 0);
        // The video in its own collection checks that the image picker leaves it out. The expected
        // count of 2 is the camera tile plus the single image.
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 4000);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        dashboard.openNavigationDrawer();
        AppHost.settle();
        dashboard.findViewById(core.R.id.llEditProfile).performClick();
        EditProfileInitialActivity edit = AppHost.follow(EditProfileInitialActivity.class);
        edit.findViewById(core.R.id.fabEditProfilePic).performClick();

        AlbumActivity album = AppHost.follow(AlbumActivity.class);
        RecyclerView grid = album.findViewById(core.R.id.recycler_view);
        // The image picker lists the images only, after the camera tile.
        AppHost.runUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The profile picker takes one image: the tap returns it, and the profile screen shows it.
        tapCell(album, 1);
        AppHost.settle();
        assertTrue(album.isFinishing());
        // At this point profileImageUrl holds the local file path from the store, not a server
        // URL.
        assertEquals(photo, edit.profileImageUrl);
        // Done uploads it to its signed URL and saves it as the user's image, which the drawer shows.
        shadowOf(edit).clickMenuItem(core.R.id.action_done);
        AppHost.runUntil(edit::isFinishing);
        // This is the stub server's first media record. The test expects its uploads value to be 1
        // and its url to be stored as the current user's imageUrl.
        JsonObject media = server.list("media").get(0).getAsJsonObject();
        assertEquals(1, media.get("uploads").getAsInt());
        assertEquals(media.get("url"), server.currentUser().get("imageUrl"));
        AppHost.settle();
        // The drawer's ProfileView must show the server URL, not the local path compared earlier.
        assertEquals(media.get("url").getAsString(), AppHost.first(dashboard.getWindow().getDecorView(), ProfileView.class).profileImage.imageUrl);
    }

    /**
     * Builds an already-checked AlbumFile as an attached list would hold it before the picker
     * opens.
     */
    private static AlbumFile picked(String path, int type, long duration) {
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        file.setMediaType(type);
        file.setDuration(duration);
        file.setChecked(true);
        return file;
    }

    /** Answers the screen's latest request for a result with the extra (a crop or a trim). */
    private static void answer(Activity screen, String key, android.os.Parcelable value, String text) {
        // Each call takes the next pending request off the shadow's queue, so successive calls
        // answer successive requests. null means the screen started nothing and fails the
        // assertion.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the screen asks for an edit", request);
        Intent data = new Intent();
        // A crop result travels as a Parcelable and a trim as a plain string path, so exactly one
        // of value and text is put under the key.
        if (value != null) data.putExtra(key, value); else data.putExtra(key, text);
        // The original request intent is passed back so the shadow can match it to the screen's
        // request code.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        AppHost.settle();
    }

    @Test
    public void previewCaptionsCropsTrimsDeletesAndReturnsTheListOnce() throws Exception {
        String photo = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png", "image/png", 0);
        String video = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4", "video/mp4", 5000);
        // The cropped and trimmed outputs are also real files in the store, so their paths exist
        // when the preview reads them. The trimmed video's duration is 2000 against the original's
        // 5000.
        String cropped = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a-crop.png", "image/png", 0);
        String trimmed = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b-trim.mp4", "video/mp4", 2000);
        ArrayList<AlbumFile> attached = new ArrayList<>(List.of(picked(photo, AlbumFile.TYPE_IMAGE, 0),
                picked(video, AlbumFile.TYPE_VIDEO, 5000)));
        DashboardActivity dashboard = StartScreen.signIn("acme");
        List<ArrayList<AlbumFile>> results = new ArrayList<>();
        // The post screen opens its attached media this way and copies the list it gets back.
        MediaPicker.openAlbumWithSelection(dashboard, 0, false, null, attached, new MediaPicker.PickCallback<AlbumFile>() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> items) {
                results.add(new ArrayList<>(items));
            }

            @Override
            public void onError(String error) {
                results.add(null);
            }
        });
        AppHost.follow(AlbumActivity.class);
        // Opening with a selection passes through the album screen to the preview, so both are
        // followed in that order.
        SelcetedListActivity preview = AppHost.follow(SelcetedListActivity.class);
        assertTrue(AppHost.texts(preview).contains("1 / 2"));

        ((EditText) preview.findViewById(core.R.id.etComment)).setText("Team lunch");
        AppHost.settle();
        // On the photo, the crop menu item starts a crop request, which is answered with the
        // cropped file's uri.
        shadowOf(preview).clickMenuItem(core.R.id.album_menu_crop);
        AppHost.settle();
        answer(preview, CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(new File(cropped))), null);

        // Switching to item 1, the video, makes the same crop menu item ask for a trim instead.
        // That request is answered with a string path under EXTRA_VIDEO_PATH.
        preview.presenter.setCurrentItem(1);
        AppHost.settle();
        shadowOf(preview).clickMenuItem(core.R.id.album_menu_crop);
        AppHost.settle();
        answer(preview, "EXTRA_VIDEO_PATH", null, trimmed);
        assertTrue(preview.albums.get(1).isEdited());
        // Delete removes the current item, the trimmed video, which leaves 1 / 1.
        shadowOf(preview).clickMenuItem(core.R.id.album_menu_delete);
        AppHost.settle();
        assertTrue(AppHost.texts(preview).contains("1 / 1"));

        shadowOf(preview).clickMenuItem(core.R.id.album_menu_done);
        // The wait ends on the first delivery. settle then gives any second delivery a chance to
        // arrive, so a size of 1 shows the list came back exactly once.
        AppHost.runUntil(() -> !results.isEmpty());
        AppHost.settle();
        // The caller gets one list: the cropped photo with its caption.
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).size());
        assertEquals("Team lunch", results.get(0).get(0).getCaption());
        assertTrue(results.get(0).get(0).isEdited());
        // For the edited photo, getVideoPath is expected to hold the cropped file's path.
        assertEquals(cropped, results.get(0).get(0).getVideoPath());
    }

    @Test
    public void albumRefusesPicksOverTheLimitAndRenumbersAfterAnUncheck() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each path is inserted at the front, so the list ends newest first, matching the
            // grid. paths.get(0) is p3 at cell 1, down to p0 at cell 4.
            paths.add(0, store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p" + i + ".png", "image/png", 0));
        }
        DashboardActivity dashboard = StartScreen.signIn("acme");
        List<ArrayList<AlbumFile>> results = new ArrayList<>();
        // The post screen's add-media button opens the picker this way (three at most).
        MediaPicker.pickEditedImages(dashboard, true, false, false, new ArrayList<>(), new java.util.HashMap<>(),
                new MediaPicker.PickCallback<AlbumFile>() {
                    @Override
                    public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> items) {
                        results.add(new ArrayList<>(items));
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        AlbumActivity album = AppHost.follow(AlbumActivity.class);
        // Four taps against a limit of three. The fourth is refused with the toast checked below.
        for (int cell = 1; cell <= 4; cell++) {
            tapCell(album, cell);
        }
        AppHost.settle();
        // The expected text is the plural limit message built with quantity 3 and format argument
        // 3.
        assertEquals(album.getResources().getQuantityString(app.res.PluralIds.album_check_album_limit, 3, 3),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Unchecking the first pick moves the later ones up: badges 1 and 2 remain.
        tapCell(album, 1);
        AppHost.settle();
        List<String> texts = AppHost.texts(album);
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "2")) && !texts.contains("3"));
        // The remaining picks are cells 2 and 3, so finish returns paths.get(1) and paths.get(2)
        // in pick order.
        shadowOf(album).clickMenuItem(core.R.id.album_menu_finish);
        AppHost.settle();
        assertEquals(1, results.size());
        assertEquals(List.of(paths.get(1), paths.get(2)), List.of(results.get(0).get(0).getPath(), results.get(0).get(1).getPath()));
    }
}
