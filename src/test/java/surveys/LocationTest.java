/*
 * Follows a user search to another user's profile and from there to a location's details screen.
 * The search item of the home toolbar is triggered, the second search page is chosen and the query
 * typed. The test retries a click on the result until it appears, then taps the location link on
 * the profile. It reads the details fragment's map through reflection to check the marker and to
 * fire its info-window listener. The test then checks the intents for directions, dialling and the
 * web page.
 */
package surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import anniversary.HomeFragment;
import anniversary.TabbedSearchFragment;
import app.locations.details.LocationDetailsFragment;
import app.res.ViewIds;
import start.AppHost;
import start.StartScreen;
import server.StubServer;

/** A location from a profile's location link (the profile found by the user search): its details, its map marker and the links to directions, its phone and its web page. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Replaced before each test and stopped after it.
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
    public void aProfilesLocationOpensItsDetailsWithMarkerDirectionsPhoneAndWebPage() throws Exception {
        // Ben's profile, found with the users tab of the home screen's search.
        DashboardActivity dashboard = StartScreen.signIn("acme");
        androidx.appcompat.widget.Toolbar toolbar = SurveyScreens.fragment(dashboard, HomeFragment.class).toolbar;
        // The toolbar's menu is built after the fragment appears, so the search item is awaited
        // before it is used.
        AppHost.runUntil(() -> toolbar.getMenu().findItem(ViewIds.action_search) != null);
        // performIdentifierAction runs the item's action without needing its view on screen.
        toolbar.getMenu().performIdentifierAction(ViewIds.action_search, 0);
        TabbedSearchFragment search = SurveyScreens.fragment(dashboard, TabbedSearchFragment.class);
        // searchView is assigned some time after the fragment is added, so it is awaited before
        // any query is set.
        AppHost.runUntil(() -> search.searchView != null);
        // Page index 1 is the second tab of the search pager.
        search.viewPager.setCurrentItem(1);
        search.searchView.setQuery("ben", false);
        // The click is retried inside runUntil until a result row with the name is visible. Each
        // attempt that finds it also settles the looper.
        assertTrue(AppHost.runUntil(() -> AppHost.click(dashboard, "Ben Ortiz")));
        AppContentActivity profile = AppHost.follow(AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(profile).contains("Acme HQ"));
        assertTrue(AppHost.click(profile, "Acme HQ"));

        LocationDetailsFragment details = SurveyScreens.fragment(profile, LocationDetailsFragment.class);
        // Both conditions are awaited: the loaded location and its phone line on screen.
        AppHost.runUntil(() -> details.location != null && AppHost.texts(profile).contains("+1 555 0100"));
        List<String> texts = AppHost.texts(profile);
        // The full text list is the failure message, so a mismatch shows what the screen had.
        assertTrue(texts.toString(), texts.contains("Head office and the main hall"));
        // Joined into one string, so the address is found even as part of a longer text.
        assertTrue(texts.toString(), String.join(" ", texts).contains("1 Main Street"));

        // The stand-in map keeps what the screen put on it: one marker at the location.
        List<Marker> markers = field(details.googleMap, "markers");
        assertEquals(1, markers.size());
        // The marker keeps its options object, and the position is a field of that.
        Object position = field(field(markers.get(0), "options"), "position");
        // Compared with a tolerance of 1e-9 because it is a double.
        assertEquals(39.7817, (double) field(position, "latitude"), 1e-9);

        // Tapping the marker's info window asks for directions there.
        GoogleMap.OnInfoWindowClickListener directions = field(details.googleMap, "infoWindowClickListener");
        // The listener is called directly with the marker, standing in for a tap on the info
        // window.
        directions.onInfoWindowClick(markers.get(0));
        // Takes the next start recorded on the application.
        Intent geo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Latitude and longitude appear twice, as the point and as the query, with the location's
        // name in parentheses as the label.
        assertEquals("geo:39.7817,-89.6501?q=39.7817,-89.6501(Acme HQ)", geo.getDataString());

        assertTrue(AppHost.click(profile, "+1 555 0100"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is kept exactly as shown, space included.
        assertEquals("tel:+1 555 0100", dial.getDataString());

        assertTrue(AppHost.click(profile, "acme.test/hq"));
        assertEquals("http://acme.test/hq", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
