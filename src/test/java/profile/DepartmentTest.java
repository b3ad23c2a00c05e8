/*
 * Drives the edit-profile screen against a stub server to change the department attribute. The
 * test opens the department search from the current value's row, filters the list, picks the
 * single remaining entry, hands the picker's result back to the edit screen and saves. The server
 * is started before the test and stopped after it, so the stored user always starts from the same
 * seeded data.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.settings.activities.EditProfileInitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import server.StubServer;
import start.AppHost;

/** Edit profile's department attribute: the department list searched, the department found picked and saved. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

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
    public void departmentFoundBySearchIsSavedOnTheProfile() {
        assertTrue(AppHost.click(Drawer.open(), "Edit profile"));
        EditProfileInitialActivity edit = AppHost.follow(EditProfileInitialActivity.class);
        AppHost.settle();
        assertTrue(AppHost.click(edit, "Engineering"));
        // The click only records the start intent; the intent is fetched and launched by hand so
        // the same object can be matched later in receiveResult.
        Intent request = AppHost.started(SearchDepartmentListActivity.class);
        SearchDepartmentListActivity departments = AppHost.launch(SearchDepartmentListActivity.class, request);
        // The list fills asynchronously from the server, so the loop runs until all three seeded
        // departments are shown.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(departments).containsAll(java.util.List.of("Engineering", "Sales", "Support"))));
        AppHost.first(departments.getWindow().getDecorView(), EditText.class).setText("sal");
        // Waiting for a department that does not match "sal" to disappear makes sure the filter
        // has run before the rows are counted.
        assertTrue(AppHost.runUntil(() -> !AppHost.texts(departments).contains("Support")));
        ListView list = AppHost.first(departments.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getCount());
        // Clicking the only row is what sets the picker's result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The result is delivered to the edit screen by hand, using the picker's own result code
        // and intent.
        shadowOf(edit).receiveResult(request, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        AppHost.settle();
        assertTrue(AppHost.texts(edit).contains("Sales"));
        // The old department has been replaced, not added to.
        assertFalse(AppHost.texts(edit).contains("Engineering"));
        shadowOf(edit).clickMenuItem(ViewIds.action_done);
        assertTrue(AppHost.runUntil(edit::isFinishing));
        // The department is the seventh attribute (index 6) of the stub's stored user. Its value
        // is compared as serialized JSON, so both the id 83 and the key order must match exactly.
        assertEquals("{\"id\":83,\"value\":\"Sales\"}", server.currentUser().getAsJsonArray("attributes").get(6).getAsJsonObject().get("value").toString());
    }
}
