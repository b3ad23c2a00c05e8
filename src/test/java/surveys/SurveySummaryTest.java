/*
 * Opens a survey's results from its list card against a stub server. The card's summary control
 * brings up a SurveyDialog. Its summary row opens a fragment whose WebView loads the server's
 * summary page for form 501. After going back, its submission row opens a fragment listing the
 * answers.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.fragments.SurveyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.res.ViewIds;
import app.summary.SummaryFragment;
import app.survey.SurveyDialog;
import start.AppHost;
import server.StubServer;

/** A survey's results from its list card: the dialog offers the summary page and the submissions. */
@RunWith(RobolectricTestRunner.class)
public class SurveySummaryTest {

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
    public void theResultsDialogOpensTheSummaryPageOrTheSubmissions() {
        DashboardActivity dashboard = SurveyScreens.openSurveyList();
        View card = SurveyScreens.showCard(dashboard, "Team pulse");
        // settle lets the dialog show, so getLatestDialog below returns it.
        card.findViewById(ViewIds.llSummary).performClick();
        AppHost.settle();
        SurveyDialog dialog = (SurveyDialog) ShadowDialog.getLatestDialog();
        dialog.summaryLayout.performClick();
        SummaryFragment summary = SurveyScreens.fragment(dashboard, SummaryFragment.class);
        WebView page = summary.getView().findViewById(ViewIds.wvLogin);
        // The URL is loaded after the fragment starts, so wait until one is recorded.
        AppHost.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "forms/501/summary/page", shadowOf(page).getLastLoadedUrl());

        // Back leaves the summary page; the card is then found again from the list.
        dashboard.onBackPressed();
        AppHost.settle();
        SurveyScreens.showCard(dashboard, "Team pulse").findViewById(ViewIds.llSummary).performClick();
        AppHost.settle();
        ((SurveyDialog) ShadowDialog.getLatestDialog()).submissionLayout.performClick();
        SurveyFragment submissions = SurveyScreens.fragment(dashboard, SurveyFragment.class);
        AppHost.runUntil(() -> SurveyScreens.texts(submissions.getView()).toString().contains("Fine"));
        // Each answer is one text: the question, a newline, two spaces, then the answer; the
        // message lists all texts on failure.
        assertTrue(SurveyScreens.texts(submissions.getView()).toString(), SurveyScreens.texts(submissions.getView()).contains("How was your week?\n  Fine"));
    }
}
