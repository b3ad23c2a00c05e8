/*
 * Exercises the dashboard drawer end to end under Robolectric against a stub server. Each test
 * signs in, opens the drawer, taps an entry by its visible text and follows the activity it
 * starts. It then checks the texts on that screen and what the server stored. Some tests change
 * the stub's current user record before signing in to switch features on, and read the server's
 * lists afterwards. Teardown stops the server and also resets the language statics and resources,
 * because the language test changes state that would otherwise carry into later tests.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.cybenex.app.activities.ChangePasswordActivity;
import com.cybenex.app.activities.SplashScreen;
import com.cybenex.common.activities.AdminManageActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.settings.activities.DropDownSelectorActivity;
import com.cybenex.settings.activities.UserGroupListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import anniversary.HomeFragment;
import anniversary.TabbedSearchFragment;
import app.contentlist.ContentListFragment;
import app.contentlist.UserRecognitionsFragment;
import app.dialogs.FlagDialog;
import app.res.StringResourceIds;
import points.PointsInfoScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import app.res.ViewIds;
import preferences.AppPreferences;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** The drawer (ProfileView) and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The server is created anew in each test's setup, so edits to its data do not carry from one
     * test to the next.
     */
    private StubServer server;
    /**
     * The default locale is captured when the test instance is created; teardown reapplies it to
     * undo the resource switch made by the language test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // The chosen language stays in static fields and the shared resources, which outlive a test.
        AppPreferences.languageCode = AppPreferences.language = AppPreferences.currentLanguage = "en";
        // The locale is reapplied to the shared application, so later tests read strings in the
        // original language again.
        ActionHelper.applyLanguage(RuntimeEnvironment.getApplication(), locale.toLanguageTag());
    }

    /**
     * Returns the stub server's record for the signed-in user. Tests change it before signing in
     * and read it after a save.
     */
    private JsonObject me() {
        return server.currentUser();
    }

    /**
     * Clicks a drawer entry by its text and takes the activity it started through AppHost.follow.
     * It asserts that the expected screen opened and lets pending work settle before returning it.
     */
    private <T extends android.app.Activity> T openEntry(DashboardActivity dashboard, String entry, Class<T> screen) {
        assertTrue("the drawer shows " + entry, AppHost.click(dashboard, entry));
        T opened = AppHost.follow(screen);
        assertNotNull(entry + " opens its screen", opened);
        AppHost.settle();
        return opened;
    }

    @Test
    public void drawerHeaderOpensTheUsersProfileWithAttributesRecognitionsAndPosts() {
        DashboardActivity dashboard = Drawer.open();
        List<String> drawer = AppHost.texts(dashboard);
        // The message carries the full list of texts, so a failure shows what the drawer actually
        // drew.
        assertTrue(drawer.toString(), drawer.containsAll(List.of("Ada", "Engineer", "120", "Edit profile", "Change password", "About", "Logout")));
        // The title shown in the header is the entry that opens the profile screen.
        AppContentActivity profile = openEntry(dashboard, "Engineer", AppContentActivity.class);
        // Name and title head the screen; the other attributes are listed.
        assertTrue(AppHost.texts(profile).containsAll(List.of("Ada Lane", "Engineer", "Phone", "555 0101")));
        assertTrue(AppHost.click(profile, "Your recognitions"));
        // The recognitions entry swaps a fragment into the content root instead of starting a new
        // activity.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserRecognitionsFragment);
        // Back on the profile, the posts entry lists the user's own post and content.
        profile.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(AppHost.click(profile, "Your posts"));
        // This wait only lets the post list load; the assertion that checks the result comes next.
        AppHost.runUntil(() -> AppHost.texts(profile).contains("Winter party"));
        assertTrue(AppHost.texts(profile).contains("Friday lunch is on the roof terrace this week."));
    }

    @Test
    public void drawerEntriesListTheUsersPostsRecognitionsAndHowToEarnPoints() {
        DashboardActivity dashboard = Drawer.open();
        AppContentActivity posts = openEntry(dashboard, "Your posts", AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(posts).contains("Friday lunch is on the roof terrace this week."));
        assertTrue(AppHost.texts(posts).contains("Winter party"));
        AppContentActivity recognitions = openEntry(dashboard, "Recognitions", AppContentActivity.class);
        // Its first tab lists the recognitions the user received.
        FragmentManager tabs = ((UserRecognitionsFragment) recognitions.getSupportFragmentManager().findFragmentById(android.R.id.content)).getChildFragmentManager();
        // The loop guards against the tabs not existing yet, and the match skips null entries in
        // the list.
        assertTrue(AppHost.runUntil(() -> !tabs.getFragments().isEmpty() && ((ContentListFragment) tabs.getFragments().get(0)).contentList
                .stream().anyMatch(c -> c != null && "Great launch".equals(c.getTitle()))));
        PointsInfoScreen points = openEntry(dashboard, "See how you earn points", PointsInfoScreen.class);
        AppHost.runUntil(() -> AppHost.texts(points).contains("Answer a survey"));
        // Each earning rule must show its name, its limits text and its points value.
        assertTrue(AppHost.texts(points).containsAll(List.of("Recognize a colleague", "Limit: Daily 5, Montly 20", "10")));
    }

    @Test
    public void anAdminWithGiftCardsHasTheirEntriesWhichOpenTheirPages() {
        // The admin flag, the reward URL and the rewards setting are set on the stored user before
        // signing in, so the drawer is built with their entries.
        me().addProperty("admin", true);
        me().addProperty("rewardUrl", server.baseUrl() + "giftcard");
        me().getAsJsonObject("rewardSettings").addProperty("tangoRewardsEnabled", true);
        DashboardActivity dashboard = Drawer.open();
        AdminManageActivity admin = openEntry(dashboard, "Title admin portal", AdminManageActivity.class);
        assertEquals("http://127.0.0.1/acme", shadowOf(AppHost.first(admin.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        AppContentActivity giftCards = openEntry(dashboard, "Tango reward", AppContentActivity.class);
        // The reward page's WebView, found by its id, must have loaded exactly the rewardUrl set
        // above.
        assertEquals(server.baseUrl() + "giftcard", shadowOf((WebView) giftCards.findViewById(ViewIds.wvLogin)).getLastLoadedUrl());
    }

    @Test
    public void notificationSettingsFromTheDrawerSaveAFlippedSwitch() {
        AppContentActivity settings = openEntry(Drawer.open(), "Configure notification", AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(settings).contains("Surveys"));
        SwitchCompat surveys = Drawer.find(settings.getWindow().getDecorView(), "Surveys", SwitchCompat.class);
        // The stub starts with the Surveys permission off, so a single click should turn it on.
        assertFalse(surveys.isChecked());
        surveys.performClick();
        // The switch saves straight to the server with no separate save step; the loop waits for
        // the stored permission to flip.
        AppHost.runUntil(() -> me().getAsJsonObject("notificationPermissions").get("Surveys").getAsBoolean());
        assertTrue(me().getAsJsonObject("notificationPermissions").get("Surveys").getAsBoolean());
    }

    @Test
    public void anotherUsersProfileCanBeReported() {
        // Another user's profile, as the home toolbar's search finds it in its users tab.
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // The search action is only reachable once HomeFragment is the current fragment.
        // performIdentifierAction returning true, meaning the item was handled, ends the loop.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof HomeFragment && ((HomeFragment) dashboard.getCurrentFragment()).toolbar.getMenu().performIdentifierAction(ViewIds.action_search, 0));
        // Waits until the search fragment is current and its searchView field is set before either
        // is touched.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof TabbedSearchFragment && ((TabbedSearchFragment) dashboard.getCurrentFragment()).searchView != null);
        TabbedSearchFragment search = (TabbedSearchFragment) dashboard.getCurrentFragment();
        // Page 1 of the pager is the users tab.
        search.viewPager.setCurrentItem(1);
        search.searchView.setQuery("ben", false);
        // Results arrive asynchronously, so the click is retried until the matching row exists.
        assertTrue(AppHost.runUntil(() -> AppHost.click(dashboard, "Ben Ortiz")));
        AppContentActivity profile = AppHost.follow(AppContentActivity.class);
        AppHost.runUntil(() -> AppHost.texts(profile).contains("555 0102"));
        shadowOf(profile).clickMenuItem(ViewIds.action_flag_profile);
        AppHost.settle();
        // The flag dialog is a fragment tagged with its own class name.
        FlagDialog flag = (FlagDialog) profile.getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        ((EditText) flag.getDialog().findViewById(ViewIds.etComment)).setText("Spam");
        flag.getDialog().findViewById(ViewIds.ivSend).performClick();
        // The reported user is the second entry in the server's users list; the wait ends once the
        // server records the flag.
        AppHost.runUntil(() -> server.list("users").get(1).getAsJsonObject().has("flagged"));
        JsonObject ben = server.list("users").get(1).getAsJsonObject();
        assertTrue(ben.get("flagged").getAsBoolean());
        assertEquals("Spam", ben.get("flagComment").getAsString());
    }

    @Test
    public void editProfileSavesTheChangedAttributeAndTheDrawerShowsIt() {
        DashboardActivity dashboard = Drawer.open();
        EditProfileInitialActivity edit = openEntry(dashboard, "Edit profile", EditProfileInitialActivity.class);
        // The title attribute's field is found by its current text, so this depends on the title
        // of the stub user.
        EditText title = Drawer.find(edit.getWindow().getDecorView(), "Engineer", EditText.class);
        assertNotNull("the title attribute is editable", title);
        title.setText("Lead engineer");
        shadowOf(edit).clickMenuItem(ViewIds.action_done);
        // Done saves and closes the screen; once it is finishing, the stored designation is
        // checked.
        AppHost.runUntil(edit::isFinishing);
        assertEquals("Lead engineer", me().get("designation").getAsString());
        AppHost.settle();
        // After settling, the drawer shows the new title without signing in again.
        assertTrue(AppHost.texts(dashboard).contains("Lead engineer"));
    }

    @Test
    public void editProfilePicksADropdownChoiceAndUserGroupsAndSavesTheirIds() {
        EditProfileInitialActivity edit = openEntry(Drawer.open(), "Edit profile", EditProfileInitialActivity.class);
        // Position 1 is picked in each selector; "Day" and "Design" are the rows' current values.
        pick(edit, "Day", DropDownSelectorActivity.class, 1);
        pick(edit, "Design", UserGroupListActivity.class, 1);
        // The groups row shows the existing group together with the new pick, joined by a comma.
        assertTrue(AppHost.texts(edit).containsAll(List.of("Night", "Design,Sports")));
        shadowOf(edit).clickMenuItem(ViewIds.action_done);
        AppHost.runUntil(edit::isFinishing);
        JsonArray attributes = me().getAsJsonArray("attributes");
        // Attributes are compared as serialized JSON: index 3 holds the dropdown's single id-value
        // object, and index 4 holds the groups as an array of them.
        assertEquals("{\"id\":52,\"value\":\"Night\"}", attributes.get(3).getAsJsonObject().get("value").toString());
        assertEquals("[{\"id\":61,\"value\":\"Design\"},{\"id\":62,\"value\":\"Sports\"}]", attributes.get(4).getAsJsonObject().get("value").toString());
    }

    /** Taps the row showing the text, picks the choice at the position in the selector it opens, and hands the pick back. */
    private static void pick(EditProfileInitialActivity edit, String row, Class<? extends DropDownSelectorActivity> type, int position) {
        // Tapping the row only records the start intent, so the selector is launched by hand with
        // that same intent.
        assertTrue(AppHost.click(edit, row));
        Intent request = AppHost.started(type);
        DropDownSelectorActivity selector = AppHost.launch(type, request);
        ListView list = AppHost.first(selector.getWindow().getDecorView(), ListView.class);
        // The position also serves as the row id passed to the click.
        list.performItemClick(list.getChildAt(position), position, position);
        // A selector that closes on the click is left as it is; one that stays open is closed
        // through menu item 1.
        if (!selector.isFinishing()) {
            shadowOf(selector).clickMenuItem(1);
        }
        assertTrue(selector.isFinishing());
        // The pick reaches the edit screen only through this manual result delivery.
        shadowOf(edit).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        AppHost.settle();
    }

    @Test
    public void changePasswordSendsItEncryptedAndShowsTheServersRefusal() {
        ChangePasswordActivity screen = openEntry(Drawer.open(), "Change password", ChangePasswordActivity.class);
        // Fields are found by their hint, since they start out empty.
        List<EditText> fields = List.of(field(screen, "Old password"), field(screen, "New password"), field(screen, "Confirm password"));
        fields.get(0).setText("wrong-pass");
        fields.get(1).setText("new-pass-22");
        fields.get(2).setText("new-pass-22");
        assertTrue(AppHost.click(screen, "Update password"));
        // The server refuses the wrong old password, and the app shows the refusal in a dialog.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The server's refusal is shown and nothing changes.
        assertNotNull(Drawer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The current password is not correct", TextView.class));
        assertEquals("ada-pass1", me().get("password").getAsString());
        fields.get(0).setText("ada-pass1");
        assertTrue(AppHost.click(screen, "Update password"));
        AppHost.runUntil(screen::isFinishing);
        assertEquals("new-pass-22", me().get("password").getAsString());
        // Sent encrypted with the key from hub/encryption.
        JsonObject sent = server.list("passwordRequests").get(1).getAsJsonObject();
        assertTrue(sent.get("encrypted").getAsBoolean());
        // The plain new password must not appear in what the server received.
        assertFalse(sent.get("newPassword").getAsString().contains("new-pass-22"));
    }

    private static EditText field(ChangePasswordActivity screen, String hint) {
        // Only touchable views are searched; contentEquals is used because getHint returns a
        // CharSequence.
        for (android.view.View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
                return (EditText) v;
            }
        }
        // Throwing fails the test at once with the missing hint named, instead of a later
        // NullPointerException.
        throw new AssertionError("no field " + hint);
    }

    @Test
    public void choosingALanguageSavesItAndRestartsTheAppInIt() {
        DashboardActivity dashboard = Drawer.open();
        assertTrue(AppHost.click(dashboard, "Select language"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Drawer.click walks up from the option's text to its nearest clickable parent, which a
        // dialog row needs.
        assertTrue(Drawer.click(dialog.getWindow().getDecorView(), "Deutsch"));
        // Choosing a language finishes the dashboard and starts the splash screen.
        AppHost.runUntil(dashboard::isFinishing);
        assertEquals("de", me().get("language").getAsString());
        assertEquals("de", AppPreferences.currentLanguage);
        // The shared resources now return German strings, which is why teardown reapplies the
        // original locale.
        assertEquals("Profil bearbeiten", dashboard.getString(StringResourceIds.edit_profile));
        assertNotNull(AppHost.started(SplashScreen.class));
    }

    @Test
    public void aboutShowsTheHubsContacts() {
        AppContentActivity about = openEntry(Drawer.open(), "About", AppContentActivity.class);
        assertTrue(AppHost.texts(about).containsAll(List.of("support@acme.test", "http://127.0.0.1/acme")));
    }

    @Test
    public void referralShowsTheCodeAndCopiesAndSharesItWithTheUsersCode() {
        AppContentActivity refer = openEntry(Drawer.open(), "Refer and earn", AppContentActivity.class);
        assertTrue(AppHost.texts(refer).contains("Invite your team"));
        assertTrue(AppHost.click(refer, "Invite your team"));
        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first tap copies text containing the user's referral code to the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("ADA120"));
        assertTrue(AppHost.click(refer, "Refer share code"));
        // Sharing starts a chooser that wraps a send intent; it is read from the application's
        // record of started activities.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join our hub with my code"));
    }

    @Test
    public void termsShowTheHubsTermsAndAcceptThem() {
        DashboardActivity dashboard = Drawer.open();
        // The terms are marked not accepted before the entry is opened, so the screen offers to
        // accept them.
        server.db.getAsJsonObject("tos").addProperty("accepted", false);
        AppContentActivity terms = openEntry(dashboard, "Terms of service", AppContentActivity.class);
        assertTrue(AppHost.texts(terms).contains("terms of service updated on 01 nov, 2026"));
        WebView page = terms.findViewById(ViewIds.wvTermsOfServices);
        // The page's HTML reaches the WebView base64-encoded, so it is decoded before its text is
        // checked.
        String html = new String(Base64.getMimeDecoder().decode(shadowOf(page).getLastLoadData().data), StandardCharsets.UTF_8);
        assertTrue(html.contains("Be kind to each other."));
        assertTrue(AppHost.click(terms, "Accept tos"));
        AppHost.runUntil(terms::isFinishing);
        assertTrue(server.db.getAsJsonObject("tos").get("accepted").getAsBoolean());
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheStart() {
        DashboardActivity dashboard = Drawer.open();
        assertTrue(AppHost.click(dashboard, "Logout"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the dialog's positive button confirms the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server records each logout call, and exactly one is expected.
        AppHost.runUntil(() -> server.list("logouts").size() == 1);
        assertEquals(1, server.list("logouts").size());
        // The session flag is cleared, the dashboard closes and the splash screen is started.
        assertFalse(AppPreferences.isLoggedIn);
        assertTrue(dashboard.isFinishing());
        assertNotNull(AppHost.started(SplashScreen.class));
    }
}
