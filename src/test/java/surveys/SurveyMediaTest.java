package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import start.AppHost;
import server.StubServer;

/** A media answer: the picked photo is uploaded through a signed URL once, and the answer names it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMediaTest {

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
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "desk.jpg");
        Files.write(photo.toPath(), new byte[2048]);
        SurveyActivity survey = SurveyScreens.start(SurveyScreens.openWelcome(SurveyScreens.openSurveyList(), "Team pulse"));
        SurveyScreens.tap(survey, "Great");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Next");

        // The image picker's result, as it hands it to the question's picker view.
        InteractionUploadMediaView picker = null;
        for (android.view.View v : SurveyScreens.views(SurveyScreens.page(survey))) {
            if (v instanceof InteractionUploadMediaView) {
                picker = (InteractionUploadMediaView) v;
            }
        }
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        picked.setSize(photo.length());
        picker.mediaFiles = new ArrayList<>();
        picker.mediaFiles.add(picked);
        picker.showMediaImage();
        SurveyScreens.tap(survey, "Submit");

        assertNotNull(AppHost.follow(SurveyThankYouActivity.class));
        assertEquals(1, server.db.getAsJsonArray("media").size());
        JsonObject media = server.db.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals(1, media.get("uploads").getAsInt());
        assertEquals(2048, media.get("size").getAsInt());
        // The answer to "A photo of your desk" names the uploaded file.
        JsonObject submission = SurveyScreens.last(server.db.getAsJsonArray("submissions"));
        JsonObject answer = null;
        for (JsonElement a : submission.getAsJsonArray("answers")) {
            if (a.getAsJsonObject().get("questionId").getAsInt() == 5013) {
                answer = a.getAsJsonObject();
            }
        }
        assertEquals(media.get("id"), answer.get("mediaId"));
    }
}
