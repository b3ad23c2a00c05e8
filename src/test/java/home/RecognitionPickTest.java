package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anniversary.HomeFragment;
import server.StubServer;
import start.AppHost;
import users.Picker;

/** Giving a recognition from the home add button: the people picked in the user picker come back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionPickTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // A recognition menu the user can submit to (the add button lists such menus).
        server.list("menus").add(JsonParser.parseString("{\"id\": 17, \"title\": \"Kudos\", \"label\": \"Kudos\", \"type\": 12, \"subType\": 0, \"canSubmit\": true}"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void peoplePickedBySearchAreTheOnesToRecognize() {
        HomeFragment home = Home.open();
        home.addButton.performClick();
        AppHost.settle();
        Home.click(home.actionButtonsLayout, "Kudos");
        HEPostRecognition recognition = AppHost.follow(HEPostRecognition.class);
        assertNotNull("the recognition screen opens", recognition);
        recognition.usersView.performClick();
        Intent request = AppHost.started(UserListActivity.class);
        UserListActivity picker = Picker.open(request);
        Picker.pick(picker, "cle", "Cleo Park");
        Picker.pick(picker, "ben", "Ben Ortiz");
        Picker.done(picker);
        shadowOf(recognition).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.settle();
        assertEquals("Cleo Park, Ben Ortiz", recognition.usersView.getText().toString());
    }
}
