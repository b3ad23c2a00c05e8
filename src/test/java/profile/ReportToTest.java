package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import server.StubServer;
import start.AppHost;
import users.Picker;

/** Edit profile's report-to attribute: the user picker's pick is saved with the profile. */
@RunWith(RobolectricTestRunner.class)
public class ReportToTest {

    private StubServer server;
    private EditProfileInitialActivity edit;
    private Intent request;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens edit profile from the drawer, taps the report-to row and returns the picker it starts. */
    private UserListActivity openPicker() {
        assertTrue(AppHost.click(Drawer.open(), "Edit profile"));
        edit = AppHost.follow(EditProfileInitialActivity.class);
        AppHost.settle();
        assertTrue(AppHost.click(edit, "Reports to"));
        request = AppHost.started(UserListActivity.class);
        return Picker.open(request);
    }

    /** The picker's result goes back to edit profile, whose Done saves the profile. */
    private void returnAndSave(UserListActivity picker, String shown) {
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to edit profile here, against the same request that started the
        // picker.
        shadowOf(edit).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.settle();
        assertTrue(AppHost.texts(edit).contains(shown));
        shadowOf(edit).clickMenuItem(ViewIds.action_done);
        // The save only counts once edit profile finishes, so the server is read after this wait,
        // not before.
        AppHost.runUntil(edit::isFinishing);
    }

    private JsonObject reportTo() {
        // Index 7 of the signed-in user's attributes is the entry these tests treat as report-to.
        // Each call reads the server's stored user again, so it sees what the last save wrote.
        return server.currentUser().getAsJsonArray("attributes").get(7).getAsJsonObject();
    }

    @Test
    public void aManagerFoundBySearchIsPickedAndSavedWithTheProfile() {
        UserListActivity picker = openPicker();
        assertEquals("Search your manager", picker.searchView.getQueryHint().toString());
        Picker.search(picker, "ben");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(picker).contains("Ben Ortiz")));
        // A search that finds nobody clears the rows: the screen's empty state shows.
        Picker.search(picker, "zed");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(picker).contains("Empty message:  people")));
        assertFalse(AppHost.texts(picker).contains("Ben Ortiz"));
        // One letter searches nothing: the results go, the screen's prompt shows.
        Picker.search(picker, "b");
        // Checked without waiting: the prompt must already be showing right after the one-letter
        // query.
        assertTrue(AppHost.texts(picker).contains("Error user search new"));
        assertFalse(AppHost.texts(picker).contains("Ben Ortiz"));
        Picker.pick(picker, "ben", "Ben Ortiz");
        Picker.done(picker);
        assertTrue(picker.isFinishing());
        returnAndSave(picker, "Ben Ortiz");
        assertEquals(2, reportTo().getAsJsonObject("user").get("id").getAsInt());
        // The attribute's value is stored as a JSON object of the picked user's id and display
        // name, not as a bare id.
        assertEquals("{\"id\":2,\"value\":\"Ben Ortiz\"}", reportTo().get("value").toString());
    }

    @Test
    public void doneWithNoPickKeepsTheManager() {
        // This is a copy, so removing its attributes leaves the server's own user entry whole. It
        // also keeps the user's attributes from being nested inside the report-to attribute.
        JsonObject cleo = server.list("users").get(2).getAsJsonObject().deepCopy();
        cleo.remove("attributes");
        reportTo().add("user", cleo);
        // The choice marked selected is what makes Cleo the picker's current pick, so Done with no
        // new pick still returns someone.
        reportTo().add("choices", JsonParser.parseString("[{\"id\": 3, \"attributeLabel\": \"Cleo Park\", \"selected\": true}]"));
        UserListActivity picker = openPicker();
        // Cleo is the pick already; Done hands her back unchanged.
        Picker.done(picker);
        returnAndSave(picker, "Cleo Park");
        assertEquals(3, reportTo().getAsJsonObject("user").get("id").getAsInt());
    }
}
