/*
 * Runs a manager survey against a stub server. The card's start leads to a reportee picker, the
 * pick leads to the welcome screen and then the survey. The stored submission must name the
 * reportee as subject and the signed-in user as submitter.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;
import server.StubServer;

/** A survey a manager answers for a reportee: pick the reportee, then the survey is about them. */
@RunWith(RobolectricTestRunner.class)
public class SurveyReporteeTest {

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
    public void theManagerPicksAReporteeAndTheSubmissionIsForThem() {
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        // For this survey the card's start opens the reportee picker, not the welcome screen.
        SurveyScreens.tapStart(dashboard, "Manager check-in");
        SurveyPickReporteesActivity pick = AppHost.follow(SurveyPickReporteesActivity.class);
        // The reportee list loads from the server; Cleo showing means it has arrived.
        AppHost.runUntil(() -> AppHost.texts(pick).contains("Cleo"));
        assertTrue(AppHost.texts(pick).containsAll(java.util.List.of("Ben", "Cleo")));
        AppHost.click(pick, "Ben");

        ActivityInteractionWelcome welcome = AppHost.follow(ActivityInteractionWelcome.class);
        AppHost.runUntil(() -> welcome.btnStartInteraction.getVisibility() == View.VISIBLE);
        // The welcome screen shows the user details row for this survey.
        assertEquals(View.VISIBLE, welcome.rlUserDetails.getVisibility());
        SurveyActivity survey = SurveyScreens.start(welcome);
        SurveyScreens.tap(survey, "On track");
        SurveyScreens.tap(survey, "Submit");
        AppHost.follow(SurveyThankYouActivity.class);

        JsonObject submission = SurveyScreens.last(server.db.getAsJsonArray("submissions"));
        // The test expects Ben as user 2 in submittedFor and the signed-in user as 1 in
        // submittedBy.
        assertEquals(2, submission.getAsJsonObject("submittedFor").get("id").getAsInt());
        assertEquals(1, submission.getAsJsonObject("submittedBy").get("id").getAsInt());
    }
}
