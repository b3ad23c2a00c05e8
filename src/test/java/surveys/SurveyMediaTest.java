/*
 * Drives a survey's media question to the submit, then inspects the stub server's db. The photo
 * test writes a 2048-byte file and hands it straight to the question's picker view. The document
 * test grants storage access, answers the system's open-document request with content URIs, picks
 * twice and submits. Both expect one media record, uploaded once, whose id the answer carries as
 * mediaId.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.customview.InteractionUploadMediaView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import media.FakeMediaStore;
import start.AppHost;
import server.StubServer;

/** A media answer: the picked photo or document is uploaded through a signed URL once, and the answer names it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMediaTest {

    /**
     * Set by startServer before each test and stopped after it; its db holds the media and
     * submissions checked below.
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
    public void aPickedPhotoIsUploadedOnceAndTheSubmissionNamesIt() throws Exception {
        // The app's files directory gives a writable path; 2048 zero bytes give the size that the
        // media record must show.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "desk.jpg");
        Files.write(photo.toPath(), new byte[2048]);
        // In Team pulse, choosing Great answers the first page, and two Nexts land on the photo
        // question.
        SurveyActivity survey = SurveyScreens.start(SurveyScreens.openWelcome(SurveyScreens.openSurveyList(), "Team pulse"));
        SurveyScreens.tap(survey, "Great");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Next");

        // The image picker's result, as it hands it to the question's picker view.
        InteractionUploadMediaView picker = null;
        // Walks every view under the current page; if several picker views were there, the last
        // one found is kept.
        for (android.view.View v : SurveyScreens.views(SurveyScreens.page(survey))) {
            if (v instanceof InteractionUploadMediaView) {
                picker = (InteractionUploadMediaView) v;
            }
        }
        // Fills the list the picker view reads, then asks it to show the image, skipping the
        // picker screen.
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        picked.setSize(photo.length());
        picker.mediaFiles = new ArrayList<>();
        picker.mediaFiles.add(picked);
        picker.showMediaImage();
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Submit");

        assertNotNull(AppHost.follow(SurveyThankYouActivity.class));
        // Exactly one record, and its uploads count of 1 means the photo went up once.
        assertEquals(1, server.db.getAsJsonArray("media").size());
        JsonObject media = server.db.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals(1, media.get("uploads").getAsInt());
        assertEquals(2048, media.get("size").getAsInt());
        // The answer to "A photo of your desk" names the uploaded file.
        JsonObject submission = SurveyScreens.last(server.db.getAsJsonArray("submissions"));
        JsonObject answer = null;
        for (JsonElement a : submission.getAsJsonArray("answers")) {
            // Keeps the answer whose questionId is 5013; answer stays null if none matches.
            if (a.getAsJsonObject().get("questionId").getAsInt() == 5013) {
                answer = a.getAsJsonObject();
            }
        }
        assertEquals(media.get("id"), answer.get("mediaId"));
    }

    @Test
    public void aDocumentQuestionOpensTheDocumentPickerOnceStorageIsAllowedAndTheAnswerNamesTheUpload() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        String sheet = store.add(MediaStore.Files.getContentUri("external"), "hours.pdf", "application/pdf", 0);
        // With the permission already granted, the tap goes on to open the document picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SurveyActivity survey = SurveyScreens.start(SurveyScreens.openWelcome(SurveyScreens.openSurveyList(), "Team pulse"));
        SurveyScreens.tap(survey, "Great");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Next");
        // Three Nexts after the first answer reach the timesheet question.
        SurveyScreens.tap(survey, "Next");

        // "Your timesheet": tap to add asks for storage access, then opens the system's document picker.
        InteractionUploadMediaView picker = AppHost.first(SurveyScreens.page(survey), InteractionUploadMediaView.class);
        picker.getRlTapToAdd().performClick();
        // The assertion below fails if no intent with this action was started.
        Intent open = AppHost.started(Intent.ACTION_OPEN_DOCUMENT);
        assertNotNull("the document picker opens", open);
        // Returns RESULT_OK with a content URI; the test expects it to resolve to hours.pdf
        // through the installed FakeMediaStore.
        shadowOf(survey).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/1")));
        AppHost.settle();
        assertTrue(SurveyScreens.texts(SurveyScreens.page(survey)).contains("hours.pdf"));
        // Its close button leaves only the prompt; another pick shows only the new document.
        picker.closeMediaButton.performClick();
        // After closing, the picker's only visible text is its prompt.
        assertEquals("[Survey select file]", AppHost.texts(picker).toString());
        // store.add returns the file's path; the size check at the end reads that file.
        String week = store.add(MediaStore.Files.getContentUri("external"), "week.pdf", "application/pdf", 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        picker.getRlTapToAdd().performClick();
        open = AppHost.started(Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(survey).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/2")));
        AppHost.settle();
        assertEquals("week.pdf", AppHost.texts(picker).get(0));
        assertEquals(2, AppHost.texts(picker).size());
        SurveyScreens.tap(survey, "Submit");

        assertNotNull(AppHost.follow(SurveyThankYouActivity.class));
        // Two documents were picked, yet there is one record: only the final pick was uploaded.
        assertEquals(1, server.db.getAsJsonArray("media").size());
        JsonObject media = server.db.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals(1, media.get("uploads").getAsInt());
        // The size matches week.pdf's file, so the upload is the second pick, not hours.pdf.
        assertEquals(new File(week).length(), media.get("size").getAsLong());
        JsonObject submission = SurveyScreens.last(server.db.getAsJsonArray("submissions"));
        JsonObject answer = null;
        for (JsonElement a : submission.getAsJsonArray("answers")) {
            // 5014 is the question id this test expects for the timesheet answer.
            if (a.getAsJsonObject().get("questionId").getAsInt() == 5014) {
                answer = a.getAsJsonObject();
            }
        }
        assertEquals(media.get("id"), answer.get("mediaId"));
    }
}
