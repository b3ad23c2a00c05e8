/*
 * Takes surveys from their list cards against a stub server started before and stopped after each
 * test. The quiz test checks that the welcome screen opens once, pages through two questions, and
 * reads the points on the thank-you and results screens. The type test answers one page per
 * question type and checks the id field each answer is stored under. The last test checks that a
 * required question blocks Next and that a server refusal is shown.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.SurveyResultActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.ViewIds;
import start.AppHost;
import server.StubServer;

/** Taking a survey from its list card: welcome page, a question a page (each type), submit, thank-you page, results. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTakeTest {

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
    public void quizIsTakenPageByPageThenThankYouAndResultsShowTheScore() {
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        ActivityInteractionWelcome welcome = SurveyScreens.openWelcome(dashboard, "Safety quiz");
        assertTrue(AppHost.texts(welcome).contains("Safety quiz"));
        // The card's tap opens the survey once (the dashboard may start other screens, such as a wish).
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActivityInteractionWelcome.class.getName(), next.getComponent().getClassName());
        }

        SurveyActivity survey = SurveyScreens.start(welcome);
        ViewPager pager = survey.findViewById(ViewIds.viewPager);
        // 1/2 is the page counter: page one of two.
        assertTrue(AppHost.texts(survey).contains("1/2"));
        SurveyScreens.tap(survey, "By the stairs");
        SurveyScreens.tap(survey, "Next");
        // Next moved the pager to index 1, the second question.
        assertEquals(1, pager.getCurrentItem());
        SurveyScreens.tap(survey, "The lift");
        SurveyScreens.tap(survey, "Submit");

        SurveyThankYouActivity thanks = AppHost.follow(SurveyThankYouActivity.class);
        // The score and PTS are one text with a newline between them; the message prints every
        // text if the check fails.
        assertTrue(AppHost.texts(thanks).toString(), AppHost.texts(thanks).contains("20\nPTS"));
        JsonObject submission = SurveyScreens.last(server.db.getAsJsonArray("submissions"));
        assertEquals(502, submission.get("formId").getAsInt());
        // The test expects the user's points on the server to be 140 after this submit.
        assertEquals(140, server.currentUser().get("points").getAsInt());

        thanks.findViewById(ViewIds.llResult).performClick();
        SurveyResultActivity results = AppHost.follow(SurveyResultActivity.class);
        // One right (the stairs), one wrong (the lift).
        assertEquals("1", ((TextView) results.findViewById(ViewIds.tvPointsEarnedValue)).getText().toString());
        assertEquals("1", ((TextView) results.findViewById(ViewIds.tvPointsRedeemedValue)).getText().toString());
        assertTrue(AppHost.texts(results).contains("The stairs"));
    }

    @Test
    public void eachQuestionTypeIsAnsweredOnItsPage() {
        SurveyActivity survey = SurveyScreens.start(SurveyScreens.openWelcome(SurveyScreens.openSurveyList(), "Office survey"));
        SurveyScreens.tap(survey, "Second floor");
        SurveyScreens.tap(survey, "Next");
        // The rating question: tapping 4 stores answerIds [4], as checked below.
        SurveyScreens.tap(survey, "4");
        // The same page has a comment box.
        comment(survey, "Too strong");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Out");
        comment(survey, "When it is sunny");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Chair");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Pens");
        SurveyScreens.tap(survey, "Paper");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "Tea");
        SurveyScreens.tap(survey, "Submit");
        assertNotNull(AppHost.follow(SurveyThankYouActivity.class));

        // Indexes the answers by questionId so each can be read by its id below.
        JsonObject answers = new JsonObject();
        for (com.google.gson.JsonElement a : SurveyScreens.last(server.db.getAsJsonArray("submissions")).getAsJsonArray("answers")) {
            answers.add(a.getAsJsonObject().get("questionId").getAsString(), a);
        }
        // Each question type stores its pick under its own field: answerIds, optionIds, itemIds or
        // choiceIds.
        assertEquals("[42]", answers.getAsJsonObject("5041").get("answerIds").toString());
        assertEquals("[4]", answers.getAsJsonObject("5042").get("answerIds").toString());
        assertEquals("Too strong", answers.getAsJsonObject("5042").get("comment").getAsString());
        assertEquals("[44]", answers.getAsJsonObject("5043").get("answerIds").toString());
        assertEquals("When it is sunny", answers.getAsJsonObject("5043").get("comment").getAsString());
        assertEquals("[46]", answers.getAsJsonObject("5044").get("optionIds").toString());
        // Two taps on one page give two ids in one answer.
        assertEquals("[47,48]", answers.getAsJsonObject("5045").get("itemIds").toString());
        assertEquals("[49]", answers.getAsJsonObject("5046").get("choiceIds").toString());
    }

    /** Types the comment of the current question page. */
    private static void comment(SurveyActivity survey, String text) {
        // Sets every EditText on the page; the pages used here are expected to hold one.
        for (android.view.View v : SurveyScreens.views(SurveyScreens.page(survey))) {
            if (v instanceof android.widget.EditText) {
                ((android.widget.EditText) v).setText(text);
            }
        }
    }

    @Test
    public void aRequiredQuestionLeftEmptyIsRefusedAndAServerRefusalIsShown() {
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        SurveyActivity survey = SurveyScreens.start(SurveyScreens.openWelcome(dashboard, "Safety quiz"));
        ViewPager pager = survey.findViewById(ViewIds.viewPager);
        // Nothing is chosen yet, so Next must be refused: the page stays at 0 and a toast appears.
        SurveyScreens.tap(survey, "Next");
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(ShadowToast.getLatestToast());

        // The survey is withdrawn meanwhile: the server's refusal is shown and nothing is stored.
        server.db.getAsJsonArray("forms").remove(1);
        SurveyScreens.tap(survey, "By the stairs");
        SurveyScreens.tap(survey, "Next");
        SurveyScreens.tap(survey, "The stairs");
        SurveyScreens.tap(survey, "Submit");
        // The activity finishes on the refusal; wait for that before checking the dialog.
        AppHost.runUntil(survey::isFinishing);
        assertTrue(survey.isFinishing());
        // Still one submission, the count the test expects from the data file: the refused submit
        // stored nothing.
        assertEquals(1, server.db.getAsJsonArray("submissions").size());
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The dialog's texts, printed on failure, must include the server's message.
        assertTrue(String.valueOf(SurveyScreens.texts(alert.getWindow().getDecorView())), SurveyScreens.texts(alert.getWindow().getDecorView()).contains("No such survey"));
    }
}
