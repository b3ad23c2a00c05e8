package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.EditText;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.res.StringResourceIds;
import start.AppHost;
import start.StartScreen;
import server.StubServer;

/** The location list of a profile's location attribute: listed, searched, one picked. */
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
    public void editProfilesLocationListsSearchesAndPicksALocation() {
        server.currentUser().getAsJsonArray("attributes").add(JsonParser.parseString("{\"id\": 9, \"attributeId\": 9, "
                + "\"attributeKey\": \"location\", \"attributeName\": \"location\", \"attributeLabel\": \"Office\", "
                + "\"attributeType\": \"DROPDOWN\", \"mandatory\": false, \"choices\": []}"));
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.settle();
        dashboard.getDrawerLayout().openDrawer(Gravity.START, false);
        AppHost.settle();
        assertTrue(AppHost.click(dashboard, "Edit profile"));
        EditProfileInitialActivity edit = AppHost.follow(EditProfileInitialActivity.class);
        String row = edit.getString(StringResourceIds.select_the_item, "Office");
        AppHost.runUntil(() -> AppHost.texts(edit).contains(row));
        assertTrue(AppHost.click(edit, row));

        SearchLocationListActivity locations = AppHost.follow(SearchLocationListActivity.class);
        AppHost.runUntil(() -> AppHost.texts(locations).contains("Acme Lab"));
        assertTrue(AppHost.texts(locations).containsAll(List.of("Acme HQ", "Acme Lab")));
        ((EditText) SurveyScreens.views(locations.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("chicago");
        AppHost.runUntil(() -> !AppHost.texts(locations).contains("Acme HQ"));
        assertTrue(AppHost.texts(locations).contains("Acme Lab"));

        assertTrue(AppHost.click(locations, "Acme Lab"));
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        List<Location> picked = shadowOf(locations).getResultIntent().getParcelableArrayListExtra("extra_location_list");
        assertEquals(702, picked.get(0).getId());
        assertEquals(9, shadowOf(locations).getResultIntent().getIntExtra("extra_location_selected_item_attribute_id", 0));
    }
}
