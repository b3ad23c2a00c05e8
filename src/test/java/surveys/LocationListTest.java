/*
 * Walks the profile editor's location picker end to end. The test signs in, opens Edit profile
 * from the drawer and taps Ada's location attribute, then launches the recorded list intent
 * itself. Search text filters the rows, a query with no match shows the empty message, and tapping
 * a row ends the list with its result. That result is fed back to the editor, saved with Done, and
 * checked both in the stub server's current user and on the profile screen.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.res.StringResourceIds;
import app.res.ViewIds;
import start.AppHost;
import start.StartScreen;
import server.StubServer;

/** The location list of a profile's location attribute: listed, searched (a search that finds nothing says so), one picked, saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class LocationListTest {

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
    public void editProfilesLocationListsSearchesAndPicksALocationThatIsSavedAndShownOnTheProfile() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // settle runs the looper for about a second of real time so the dashboard's pending
        // answers land before the drawer opens.
        AppHost.settle();
        // Opened without animation, so its items are visible at once; click skips any view that
        // isn't VISIBLE.
        dashboard.getDrawerLayout().openDrawer(Gravity.START, false);
        AppHost.settle();
        // click returns false when no visible view shows the text, so a missing entry fails here
        // rather than later.
        assertTrue(AppHost.click(dashboard, "Edit profile"));
        EditProfileInitialActivity edit = AppHost.follow(EditProfileInitialActivity.class);
        // Ada's office, a location attribute of the data file.
        AppHost.runUntil(() -> AppHost.texts(edit).contains("Acme HQ"));
        assertTrue(AppHost.click(edit, "Acme HQ"));

        // The tap on the attribute only records a start. The same intent is launched here so the
        // list's result can later be routed back with receiveResult.
        Intent request = AppHost.started(SearchLocationListActivity.class);
        SearchLocationListActivity locations = AppHost.launch(SearchLocationListActivity.class, request);
        AppHost.runUntil(() -> AppHost.texts(locations).contains("Acme Lab"));
        assertTrue(AppHost.texts(locations).containsAll(List.of("Acme HQ", "Acme Lab")));
        // The search field is the first EditText in the list screen's view tree.
        EditText search = AppHost.first(locations.getWindow().getDecorView(), EditText.class);
        search.setText("chicago");
        // Acme HQ dropping out is the sign that the filter has run; with this query Acme Lab must
        // stay.
        AppHost.runUntil(() -> !AppHost.texts(locations).contains("Acme HQ"));
        assertTrue(AppHost.texts(locations).contains("Acme Lab"));
        // A search that matches nothing shows the empty message in place of the rows.
        String empty = locations.getString(StringResourceIds.empty_message, locations.getString(StringResourceIds.activity_locations));
        search.setText("zzqx");
        AppHost.runUntil(() -> AppHost.texts(locations).contains(empty));
        assertFalse(AppHost.texts(locations).contains("Acme Lab"));
        search.setText("lab");
        AppHost.runUntil(() -> AppHost.texts(locations).contains("Acme Lab"));
        // The message must go again once a query matches rows.
        assertFalse(AppHost.texts(locations).contains(empty));

        // click settles after tapping, so the list has set its result by the time it is read
        // below.
        assertTrue(AppHost.click(locations, "Acme Lab"));
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        List<Location> picked = shadowOf(locations).getResultIntent().getParcelableArrayListExtra("extra_location_list");
        assertEquals(702, picked.get(0).getId());
        // The default of 0 makes this fail if the attribute id extra is missing.
        assertEquals(9, shadowOf(locations).getResultIntent().getIntExtra("extra_location_selected_item_attribute_id", 0));

        // Saved with Done, the location is kept and the profile shows it.
        shadowOf(edit).receiveResult(request, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        AppHost.runUntil(() -> AppHost.texts(edit).contains("Acme Lab"));
        shadowOf(edit).clickMenuItem(ViewIds.action_done);
        // The server's data is read only after the editor finishes.
        AppHost.runUntil(edit::isFinishing);
        JsonObject office = null;
        // Keeps the last attribute whose attributeId is 9. If none matches, office stays null and
        // the next assert throws.
        for (JsonElement a : server.currentUser().getAsJsonArray("attributes")) {
            office = a.getAsJsonObject().get("attributeId").getAsInt() == 9 ? a.getAsJsonObject() : office;
        }
        // The stored value is a JSON object of the location's id and name, compared as serialized
        // text, so key order matters too.
        assertEquals("{\"id\":702,\"value\":\"Acme Lab\"}", office.get("value").toString());
        AppHost.settle();
        // Tapping the dashboard's "Engineer" text opens an AppContentActivity. That screen must
        // show the newly saved location.
        assertTrue(AppHost.click(dashboard, "Engineer"));
        AppContentActivity profile = AppHost.follow(AppContentActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(profile).contains("Acme Lab")));
    }
}
