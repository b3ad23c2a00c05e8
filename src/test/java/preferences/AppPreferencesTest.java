/*
 * Checks that the static session state kept by AppPreferences survives a trip through the
 * persistent store under Robolectric. A saved user is read back after the in-memory copy is
 * cleared and reload runs, and saving null removes it. Plain strings, the language and the
 * app-open flag are also read back after writing. The single test needs the statics reset
 * afterwards, because they live as long as the class and other tests read them.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cybenex.base.model.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @After
    public void restore() {
        // Static fields outlive the test instance, so each is put back to its default here;
        // without this a user or language set below would still be in place for later tests.
        AppPreferences.currentUser = null;
        AppPreferences.userProfile = null;
        AppPreferences.languageCode = "en";
        AppPreferences.language = "en";
        AppPreferences.currentLanguage = "en";
    }

    @Test
    public void sessionValuesComeBackFromTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        UserData user = new UserData();
        user.setUserId(42);
        user.setFirstName("Ada");
        AppPreferences.saveUser(context, user);
        // A new start: only the stored copy is left.
        AppPreferences.currentUser = null;
        // reload has to fill currentUser from the stored copy; if it did not, the next line would
        // throw a NullPointerException instead of failing an assertion.
        AppPreferences.reload(context);
        assertEquals(Integer.valueOf(42), AppPreferences.currentUser.getUserId());
        assertEquals("Ada", AppPreferences.getUser(context).getFirstName());
        // The id is read back through the context-taking getter as well as the in-memory field.
        assertEquals(42, AppPreferences.getUserId(context));

        // Signing out leaves no user behind, in memory or in the store.
        AppPreferences.saveUser(context, null);
        assertNull(AppPreferences.getUser(context));
        // With no user stored, the id getter falls back to 0 rather than failing.
        assertEquals(0, AppPreferences.getUserId(context));

        // A key that was never written reads back as the empty string, not null.
        assertEquals("", AppPreferences.getString(context, "hub_domain"));
        AppPreferences.putString(context, "hub_domain", "acme");
        assertEquals("acme", AppPreferences.getString(context, "hub_domain"));

        // An empty language is ignored; a real one is stored and becomes the session's.
        AppPreferences.saveLanguage(context, "fr");
        // The empty save comes second, so "fr" still being there shows the empty value was skipped
        // rather than stored.
        AppPreferences.saveLanguage(context, "");
        assertEquals("fr", AppPreferences.getLanguage(context));
        assertEquals("fr", AppPreferences.languageCode);

        // Nothing has been stored for the flag yet, so the default answer is to track.
        assertTrue(AppPreferences.shouldTrackAppOpen(context));
        AppPreferences.setAppOpened(context, false);
        assertFalse(AppPreferences.shouldTrackAppOpen(context));
    }
}
