package users;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybenex.users.activities.UserListActivity;

import anniversary.UserSearchFragment;
import start.AppHost;

/** The user picker (UserListActivity in PICK mode) as a user drives it: type a search, tap people, Done. */
public final class Picker {

    private Picker() {
    }

    /** Launches the picker the app started (the intent it started). */
    public static UserListActivity open(Intent started) {
        UserListActivity picker = AppHost.launch(UserListActivity.class, started);
        AppHost.settle();
        return picker;
    }

    /** Types the text into the search input; the search runs once typing pauses. */
    public static void search(UserListActivity picker, String text) {
        // The query is set but not submitted. Settling lets the pause pass, so the search runs.
        picker.searchView.setQuery(text, false);
        AppHost.settle();
    }

    /** Searches for the text and taps the person the results show. */
    public static void pick(UserListActivity picker, String text, String person) {
        search(picker, text);
        // Waits for the results before tapping; the tap fails if no view shows the name.
        AppHost.runUntil(() -> AppHost.texts(picker).contains(person));
        if (!AppHost.click(picker, person)) {
            throw new AssertionError("the search for " + text + " shows no " + person);
        }
    }

    /** Taps Done (Next in the chat's group picker), whose button shows once a pick is made. */
    public static void done(UserListActivity picker) {
        // The picker's list is its first fragment.
        UserSearchFragment list = (UserSearchFragment) picker.getSupportFragmentManager().getFragments().get(0);
        list.doneButton.performClick();
        AppHost.settle();
    }

    /** Picks Ben and Cleo by search in the picker the screen started, and hands the pick back to the screen with Done. */
    public static void pickBenAndCleo(Activity screen) {
        // This intent both launches the picker and matches the picker's result to its request.
        Intent request = AppHost.started(UserListActivity.class);
        assertNotNull("the user picker opens", request);
        UserListActivity picker = open(request);
        pick(picker, "ben", "Ben Ortiz");
        pick(picker, "cle", "Cleo Park");
        done(picker);
        // Robolectric does not bring the picker's result back by itself, so it is handed to the
        // screen as the answer to this request.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.settle();
    }
}
