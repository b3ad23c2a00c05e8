/*
 * Opens the audio picker through the same entry point the survey answer field uses, and checks
 * that a clip recorded from the picker is listed and that a tapped clip comes back to the caller.
 * Setup starts the stub server, installs a fake media store holding the test's audio, and grants
 * the storage and recording permissions. The callback collects each result into a list that the
 * assertions read after the picker and recorder have closed.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.AudioActivity;
import com.cybenex.hemediapicker.album.app.album.RecorderActivity;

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

/** The audio picker and its recorder, opened the way the survey's answer field opens them. */
@RunWith(RobolectricTestRunner.class)
public class AudioPickerTest {

    private StubServer server;
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        store = FakeMediaStore.install();
        // With these granted up front, neither the picker nor the recorder stops to ask for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void surveyAudioPickerRecordsAClipAndReturnsTheTappedOne() throws Exception {
        // add returns the stored path, which is compared later with the path the picker hands
        // back.
        String memo = store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "memo.m4a", "audio/mp4", 3000);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        List<ArrayList<AudioFile>> results = new ArrayList<>();
        // Each result is copied into results, so later changes to the passed list do not affect
        // the checks; errors are ignored here.
        MediaPicker.pickMedia(dashboard, false, ThemeHelper.loadStyle(dashboard), new MediaPicker.PickCallback<AudioFile>() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList<AudioFile> items) {
                results.add(new ArrayList<>(items));
            }

            @Override
            public void onError(String error) {
            }
        });
        AudioActivity picker = AppHost.follow(AudioActivity.class);
        RecyclerView rows = picker.findViewById(core.R.id.recycler_view);
        // The only stored clip gives one row before anything is recorded.
        AppHost.runUntil(() -> rows.getChildCount() == 1);
        assertTrue(AppHost.texts(picker).toString(), AppHost.texts(picker).contains("memo.m4a"));

        // The recorder button records a clip, which is listed on top.
        picker.findViewById(core.R.id.fab).performClick();
        RecorderActivity recorder = AppHost.follow(RecorderActivity.class);
        assertNotNull("the recorder opens", recorder);
        recorder.findViewById(core.R.id.btn_record).performClick();
        AppHost.settle();
        // The second tap on the record button ends the recording, and the recorder closes straight
        // after.
        recorder.findViewById(core.R.id.btn_record).performClick();
        assertTrue(recorder.isFinishing());
        AppHost.runUntil(() -> rows.getChildCount() == 2);
        assertEquals(2, rows.getChildCount());
        // Recording alone returns nothing to the caller.
        assertTrue(results.isEmpty());

        // One choice: the tapped clip comes back alone, and the picker closes.
        rows.getChildAt(1).performClick();
        // With the recorded clip on top, row 1 is the memo. One tap closes the picker and delivers
        // exactly one list holding that clip alone.
        assertTrue(picker.isFinishing());
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).size());
        assertEquals(memo, results.get(0).get(0).getPath());
    }
}
