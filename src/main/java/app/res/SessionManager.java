/*
 * Static helpers around the signed-in session and the hub setup kept in AppPreferences. Session
 * state lives in AppPreferences fields (user, token, style, flags): initSessionData fills them
 * from storage and logout clears them. Hub style, permissions, menus and tabs are stored as JSON
 * strings under the KEY_ constants and parsed again on each read with one shared Gson; empty or
 * malformed text gives null or the default tabs. The permission checks, menu navigation, link
 * opening, sharing and like-summary text all build on those reads. Many public methods are aliases
 * that forward to a single implementation such as openWebPage, shareContent or buildLikeSummary.
 */
package app.res;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.InteractionListFragment;
import com.cybenex.base.BaseFragment2;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import anniversary.SocialFeedFragment;
import api.ApiClient;
import app.contentlist.ContentListFragment;
import navigation.TabItem;
import preferences.AppPreferences;
import transition.ElementPair;

/**
 * The signed-in session: whether a user is logged in, the hub's stored style, permissions and
 * tabs (what the user may see and do), and the app-wide actions that depend on them (opening
 * links and menus, sharing, logging out).
 */
public final class SessionManager {

    /** The kinds of feed a search or list can be about; the id is what the server expects. */
    public enum FeedType {
        /**
         * Each id equals the constant's ordinal (0 to 3), and getId and getValue both return it.
         */
        CONTENT(0),
        SOCIAL(1),
        CHAT(2),
        RECOGNITION(3);

        private final int id;

        FeedType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Preference keys for the stored hub JSON. Of these, logout removes only the permissions and
     * menu entries itself.
     */
    public static final String KEY_APP_STYLE = "app_dynamic_style";
    public static final String KEY_APP_HUB = "app_dynamic_hub";
    public static final String KEY_APP_PERMISSIONS = "app_dynamic_options";
    public static final String KEY_APP_MENU = "app_dynamic_menu";
    /** Tabs used when the hub does not configure its own. */
    public static final String DEFAULT_TABS = "{\"content\":{\"position\":0},\"social\":{\"position\":1},"
            + "\"chat\":{\"position\":2},\"recognition\":{\"position\":3}}";

    /**
     * One Gson instance serves every parse and serialisation in this class; a Gson instance can be
     * shared between threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Private constructor: the class is used only through its static members.
     */
    private SessionManager() {
    }

    // ---- session ------------------------------------------------------------------------------

    /** Starts a new session in memory: a fresh session id. */
    public static void initSession() {
        // Every call makes a new random id and replaces any previous one.
        AppPreferences.sessionId = UUID.randomUUID().toString();
    }

    /** Loads the stored user, language and hub into the in-memory session. */
    public static void initSessionData(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to an Activity.
        AppPreferences.appContext = context.getApplicationContext();
        AppPreferences.reload(context);
        // getAppStyle returns the in-memory style when one is already set and parses the stored
        // JSON only when it is not.
        AppPreferences.appStyle = getAppStyle(context);
        // The flag is only ever raised here; when no user is stored it keeps whatever value it
        // had, and logout is what lowers it.
        if (AppPreferences.currentUser != null) {
            AppPreferences.isLoggedIn = true;
        }
    }

    public static boolean isLoggedIn(Context context) {
        // A set in-memory flag is enough. Otherwise the stored user is checked, and a null context
        // consults only the flag.
        return AppPreferences.isLoggedIn || (context != null && AppPreferences.getUser(context) != null);
    }

    /** A session is valid while a user is known; the token is sent by NetworkClient. */
    public static boolean isSessionValid(Context context) {
        return isLoggedIn(context);
    }

    public static boolean isCurrentUser(Context context, UserData user) {
        // A null user or a null user id is never treated as the current user.
        return user != null && user.getUserId() != null && user.getUserId() == AppPreferences.getUserId(context);
    }

    public static void initTracking(Context context) {
        AppPreferences.saveSessionStart(context);
    }

    public static void initAnalytics() {
        // Creates an id only when none exists, so repeated calls keep the same session id.
        if (AppPreferences.sessionId == null) {
            initSession();
        }
    }

    /** Ends the session: forgets the user, token and hub data and goes back to the first screen. */
    public static void logout(Activity activity) {
        // Memory is cleared first, so the session ends even when activity is null and stored data
        // cannot be reached.
        AppPreferences.isLoggedIn = false;
        AppPreferences.currentUser = null;
        AppPreferences.userProfile = null;
        AppPreferences.userToken = null;
        AppPreferences.savedToken = null;
        AppPreferences.appReady = false;
        if (activity != null) {
            // Stored user, permissions and menu are removed only when an Activity is given. The
            // style and hub keys are not removed here.
            AppPreferences.saveUser(activity, null);
            AppPreferences.remove(activity, KEY_APP_PERMISSIONS);
            AppPreferences.remove(activity, KEY_APP_MENU);
        }
        ApiClient.reset();
        if (activity != null) {
            // Relaunches the app's launcher screen. NEW_TASK together with CLEAR_TASK removes
            // every activity of the task, so Back cannot return to signed-in screens.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
            // The current activity finishes even when the package has no launch intent.
            activity.finish();
        }
    }

    public static void onSessionExpired(Context context) {
        // Only an Activity context gets stored data cleared and the app restarted; any other
        // context resets memory only.
        logout(context instanceof Activity ? (Activity) context : null);
    }

    /** "First name" of the user for greetings, or the name as a whole. */
    public static String getGreetingName(Context context) {
        UserData user = AppPreferences.getUser(context);
        if (user == null) {
            return "";
        }
        // Order of preference: preferred name, then first name, then the full name. With no stored
        // user the result is an empty string.
        if (!TextUtils.isEmpty(user.getPreferredName())) {
            return user.getPreferredName();
        }
        return !TextUtils.isEmpty(user.getFirstName()) ? user.getFirstName() : user.getName();
    }

    // ---- hub style, hub, permissions, tabs --------------------------------------------------------

    public static void saveAppStyle(Context context, AppStyle appStyle) {
        AppPreferences.appStyle = appStyle;
        // A null style is stored as an empty string, which fromJson reads back as null.
        AppPreferences.putString(context, KEY_APP_STYLE, appStyle == null ? "" : gson.toJson(appStyle));
        // For a null style, applyStyle returns at once, so the stored theme colour stays as it
        // was.
        applyStyle(context, appStyle);
    }

    public static AppStyle getAppStyle(Context context) {
        // The in-memory copy wins. While it is null, the stored JSON is parsed again on every
        // call.
        if (AppPreferences.appStyle != null) {
            return AppPreferences.appStyle;
        }
        return fromJson(AppPreferences.getString(context, KEY_APP_STYLE), AppStyle.class);
    }

    /** Keeps the style for the session and stores its primary colour for status bars. */
    public static void applyStyle(Context context, AppStyle appStyle) {
        if (appStyle == null) {
            return;
        }
        AppPreferences.appStyle = appStyle;
        // A missing or unparseable colour falls back to 0, which means no change. A colour that
        // parses to 0 itself (fully transparent black) is skipped the same way.
        int color = parseColor(appStyle.getPrimaryColor(), 0);
        if (color != 0) {
            AppPreferences.getPreferences(context).edit().putInt(AppPreferences.KEY_THEME_COLOR, color).apply();
        }
    }

    /** Colours a badge with the given colour (a "#rrggbb" string). */
    public static void applyColor(Context context, TextView view, String color) {
        // Nothing happens for a null view or for a colour that parses to 0 or not at all.
        int parsed = parseColor(color, 0);
        if (view != null && parsed != 0) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(parsed));
        }
    }

    public static AppHub getAppHub(Context context) {
        return AppPreferences.getAppHub(context);
    }

    /**
     * Parsed on every call. It returns null when nothing is stored or the JSON is invalid, and
     * then every has...Access check below is false.
     */
    public static AppPermissions getAppPermissions(Context context) {
        return fromJson(AppPreferences.getString(context, KEY_APP_PERMISSIONS), AppPermissions.class);
    }

    /** The hub's tab setup ("tabs" of the stored hub), or the default four tabs. */
    public static HETab getHETab(Context context) {
        // Only the "tabs" member of the stored hub object is read. Non-JSON text or a tabs value
        // of the wrong shape is logged, and the default tabs are used, as they are when the hub
        // has no "tabs" member.
        try {
            String hubJson = AppPreferences.getString(context, KEY_APP_HUB);
            if (!TextUtils.isEmpty(hubJson)) {
                JsonElement hub = JsonParser.parseString(hubJson);
                if (hub.isJsonObject() && hub.getAsJsonObject().has("tabs")) {
                    return gson.fromJson(hub.getAsJsonObject().get("tabs"), HETab.class);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Parsed afresh each time, so callers never share or change one default instance.
        return gson.fromJson(DEFAULT_TABS, HETab.class);
    }

    public static HETab getSocialTab(Context context) {
        HETab root = getHETab(context);
        return root != null ? root.getSocialTab() : null;
    }

    public static boolean hasTab(List<TabItem> tabs, int id) {
        return indexOfTab(tabs, id) > -1;
    }

    /**
     * Compares TabItem ids and skips null entries. With duplicate ids the first match wins, and a
     * null list or no match gives -1.
     */
    public static int indexOfTab(List<TabItem> tabs, int id) {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) != null && tabs.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each of these tab checks parses the hub JSON again; a tab counts as enabled when the parsed
     * setup holds that section.
     */
    public static boolean isContentEnabled(Context context) {
        HETab root = getHETab(context);
        return root != null && root.getContentTab() != null;
    }

    public static boolean isSocialEnabled(Context context) {
        HETab root = getHETab(context);
        return root != null && root.getSocialTab() != null;
    }

    public static boolean isRecognitionEnabled(Context context) {
        HETab root = getHETab(context);
        return root != null && root.getRecognitionTab() != null;
    }

    public static boolean isChatEnabled(Context context) {
        HETab root = getHETab(context);
        AppHub hub = getAppHub(context);
        // A missing hub or feature block means allowed, so only an explicit hub setting can turn
        // chat off. The chat tab must also exist.
        boolean hubAllows = hub == null || hub.getFeatures() == null || hub.getFeatures().isChatEnabled();
        return hubAllows && root != null && root.getChatTab() != null;
    }

    public static boolean isFeedEnabled(Context context) {
        AppHub hub = getAppHub(context);
        // As for chat, only an explicit hub feature setting disables the feed.
        return hub == null || hub.getFeatures() == null || hub.getFeatures().isFeedEnabled();
    }

    public static boolean isNotificationEnabled(Context context) {
        // Returns true whatever the context; no stored value is read.
        return true;
    }

    private static boolean permissionEnabled(AppPermissions.Permission permission) {
        // A missing permission entry counts as disabled, unlike the hub features above, which
        // default to allowed.
        return permission != null && permission.isEnabled();
    }

    public static boolean hasPostsAccess(Context context) {
        AppPermissions p = getAppPermissions(context);
        return p != null && permissionEnabled(p.getPostsPermission());
    }

    public static boolean hasUserPostsAccess(Context context) {
        AppPermissions p = getAppPermissions(context);
        return p != null && permissionEnabled(p.getUserPostsPermission());
    }

    public static boolean hasRecognitionAccess(Context context) {
        AppPermissions p = getAppPermissions(context);
        return p != null && permissionEnabled(p.getRecognitionPermission());
    }

    public static boolean hasRewardsAccess(Context context) {
        UserData user = AppPreferences.getUser(context);
        // Any one of the three reward flags on the stored user grants access. No user or no reward
        // settings means no access.
        return user != null && user.getRewardSettings() != null
                && (user.getRewardSettings().isHubRewardsEnabled() || user.getRewardSettings().isTangoRewardsEnabled()
                || user.getRewardSettings().isTorbeFenEnabled());
    }

    /** Posting a social post is allowed by the hub's permissions. */
    public static boolean isPostAllowed(Context context) {
        return hasPostsAccess(context);
    }

    /**
     * isPostAllowed, isPostingEnabled, canPost and canShareMedia all answer exactly as
     * hasPostsAccess.
     */
    public static boolean isPostingEnabled(Context context) {
        return hasPostsAccess(context);
    }

    public static boolean isChannelPostingEnabled(Context context) {
        // Needs both the posting permission and the social tab.
        return hasPostsAccess(context) && isSocialEnabled(context);
    }

    public static boolean canPost(Context context) {
        return hasPostsAccess(context);
    }

    public static boolean isStoryAllowed(Context context) {
        // Either the general posting permission or the user-post permission allows stories.
        return hasPostsAccess(context) || hasUserPostsAccess(context);
    }

    public static boolean canShareMedia(Context context) {
        return hasPostsAccess(context);
    }

    public static boolean isShareAllowed(Context context) {
        // Sharing depends only on being signed in; the feed and internal variants below add the
        // feed or chat check.
        return isLoggedIn(context);
    }

    public static boolean isFeedShareEnabled(Context context) {
        return isShareAllowed(context) && isFeedEnabled(context);
    }

    public static boolean isProfileShareEnabled(Context context) {
        return isShareAllowed(context);
    }

    public static boolean isInternalShareEnabled(Context context) {
        return isShareAllowed(context) && isChatEnabled(context);
    }

    /** A chat can be started with another user when chat is on. */
    public static boolean canMessageUser(Context context, UserData user) {
        // Never true for the signed-in user, whom isCurrentUser recognises.
        return user != null && isChatEnabled(context) && !isCurrentUser(context, user);
    }

    public static boolean isCameraAvailable(Context context) {
        // FEATURE_CAMERA_ANY is present when the device has any camera: front, back or external.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    // ---- menus ---------------------------------------------------------------------------------

    /** The stored menu (or sub-menu) with this id, null when there is none. */
    public static AppMenu findMenu(Context context, int menuId) {
        // Menus are stored as a JSON array of AppMenu, and each lookup parses the whole array
        // again.
        String json = AppPreferences.getString(context, KEY_APP_MENU);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<AppMenu> menus = gson.fromJson(json, new TypeToken<ArrayList<AppMenu>>() { }.getType());
            // A parse error is logged and gives null, the same result as an empty store.
            return findMenu(menus, menuId);
        } catch (Exception e) {
            Utilities.Log(e);
            return null;
        }
    }

    /**
     * Depth first: each menu is checked before its sub-menus, and a top-level branch is searched
     * fully before the next one. With duplicate ids, the first menu found in that order is
     * returned.
     */
    private static AppMenu findMenu(List<AppMenu> menus, int menuId) {
        if (menus == null) {
            return null;
        }
        for (AppMenu menu : menus) {
            if (menu == null) {
                continue;
            }
            if (menu.getId() == menuId) {
                return menu;
            }
            AppMenu child = findMenu(menu.getSubMenus(), menuId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Opens a menu entry: its web page when it has one, else its first sub-menu. */
    public static void openMenu(Activity activity, Object navigator, AppMenu menu, boolean fromFeed) {
        handleMenuAction(activity, navigator, menu, fromFeed);
    }

    public static void handleMenuAction(Activity activity, Object navigator, AppMenu menu, boolean fromFeed) {
        // A null activity or menu does nothing. The fragment branches below also need navigator to
        // implement BaseFragment2.NavigationListener; any other navigator, or a type not listed,
        // falls through silently. fromFeed is only passed along.
        if (activity == null || menu == null) {
            return;
        }
        // Checked in order. A label starting with "http" (which also covers https) opens as a
        // link, with the title passed as its label; otherwise a menu with sub-menus is handled as
        // its first sub-menu, recursively.
        if (!TextUtils.isEmpty(menu.getLabel()) && menu.getLabel().startsWith("http")) {
            openWebPage(activity, menu.getLabel(), menu.getTitle(), false, false);
        } else if (menu.hasSubMenus() && menu.getSubMenus() != null && !menu.getSubMenus().isEmpty()) {
            // hasSubMenus alone is not relied on: the list must also be non-empty before get(0).
            handleMenuAction(activity, navigator, menu.getSubMenus().get(0), fromFeed);
        } else if (menu.getType() == 4 && navigator instanceof BaseFragment2.NavigationListener) {
            // Type 4 is a survey menu: its list of forms.
            ((BaseFragment2.NavigationListener) navigator).navigateTo(InteractionListFragment.newInstance(menu), new ArrayList<ElementPair<View, String>>());
        } else if ((menu.getType() == 2 || menu.getType() == 5 || menu.getType() == 9 || menu.getType() == 10 || menu.getType() == 12)
                && navigator instanceof BaseFragment2.NavigationListener) {
            // The content list's menu types (ContentListViewModel): sections 2, 5 and 9, products 10, recognitions 12.
            ((BaseFragment2.NavigationListener) navigator).navigateTo(ContentListFragment.newInstance(menu, null), new ArrayList<ElementPair<View, String>>());
        } else if (menu.getType() == 15 && menu.getSocialChannel() != null && navigator instanceof BaseFragment2.NavigationListener) {
            // A channel entry of a channel menu (DashboardViewModel2): that channel's feed.
            ((BaseFragment2.NavigationListener) navigator).navigateTo(SocialFeedFragment.newInstanceForMenu(menu), new ArrayList<ElementPair<View, String>>());
        }
    }

    // ---- links ---------------------------------------------------------------------------------

    /**
     * Opens a link: http(s) pages in the browser, other schemes (mailto:, tel:, app links) with
     * the app that handles them. label and the flags only matter for in-app web screens.
     */
    public static void openWebPage(Context context, String url, String label, boolean editable, boolean internal) {
        // label, editable and internal are not read here; every path ends in a plain ACTION_VIEW
        // intent.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String target = url.trim();
        if (!target.contains("://") && !target.startsWith("mailto:") && !target.startsWith("tel:")) {
            target = "http://" + target;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(StringResourceIds.no_app_to_handle_this_request), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method and the other open helpers below forward to openWebPage. The Object target
     * parameter of openWebLink and openWeblink is not used.
     */
    public static void openUrl(Context context, String url, String label, boolean editable) {
        openWebPage(context, url, label, editable, false);
    }

    public static void openLink(Context context, String url, String label, boolean editable, boolean internal) {
        openWebPage(context, url, label, editable, internal);
    }

    public static void openLink(Context context, String url) {
        openWebPage(context, url, "", false, false);
    }

    public static void openDeepLink(Context context, String url, String label, boolean editable) {
        openWebPage(context, url, label, editable, false);
    }

    public static void openWebLink(Context context, String url, String title, boolean editable, Object target) {
        openWebPage(context, url, title, editable, false);
    }

    public static void openWeblink(Context context, String url, String title, boolean editable, Object target) {
        openWebPage(context, url, title, editable, false);
    }

    public static void openWebView(Context context, String url, String title, boolean editable, boolean internal) {
        openWebPage(context, url, title, editable, internal);
    }

    public static void openFile(Context context, String url, String label, boolean editable, boolean internal) {
        openWebPage(context, url, label, editable, internal);
    }

    public static void openDocument(Context context, String url, String label, boolean editable, boolean internal) {
        openWebPage(context, url, label, editable, internal);
    }

    public static void playVideo(Context context, String url) {
        openWebPage(context, url, "", false, false);
    }

    public static void openAppSettings(Context context) {
        // Opens the system's app-details screen for this package, where the user can grant
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The in-memory flag is set before startActivity runs.
        AppPreferences.settingsOpened = true;
        context.startActivity(intent);
    }

    /** A permission was refused for good: remember it and send the user to the app settings. */
    public static void handlePermissionDenied(Activity activity) {
        // The flag is recorded even for a null activity; only opening settings needs an Activity.
        AppPreferences.permissionDenied = true;
        if (activity != null) {
            openAppSettings(activity);
        }
    }

    /** Opens a survey (interaction) at its welcome screen. */
    public static void openInteraction(Activity activity, InteractionDetailsModel interaction) {
        if (activity == null || interaction == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityInteractionWelcome.class);
        // The extra keys the welcome screen reads. The whole model also goes in, which putExtra
        // accepts only because InteractionDetailsModel is Serializable or Parcelable.
        intent.putExtra("SELECTED_INTERACTION_ID", interaction.getId());
        intent.putExtra("LABEL", interaction.getTitle());
        intent.putExtra("SURVEY_DATA_RESULT", interaction);
        activity.startActivity(intent);
    }

    public static void openSurvey(Activity activity, InteractionDetailsModel survey) {
        openInteraction(activity, survey);
    }

    /** A link or text shared into the app: opened as a link when it is one. */
    public static void handleShareIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        // A VIEW intent opens its data URI. A SEND intent opens only text that starts with "http"
        // after trimming; every other intent is ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            openWebPage(activity, intent.getData().toString(), "", false, false);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text) && text.trim().startsWith("http")) {
                openWebPage(activity, text.trim(), "", false, false);
            }
        }
    }

    public static void handleIntent(Activity activity, Intent intent) {
        handleShareIntent(activity, intent);
    }

    // ---- sharing -------------------------------------------------------------------------------

    /** Shares plain text through the system share sheet. */
    public static void shareText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // A null context or empty text does nothing, and the shared text is trimmed.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.trim());
        // A null chooser title lets the system use its default heading.
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String join(String first, String second) {
        // Nulls become empty and the result is trimmed, so join(null, "x") is "x" and join(null,
        // null) is "".
        return ((first == null ? "" : first) + " " + (second == null ? "" : second)).trim();
    }

    /** Shares a content item: its title and the share link put in its reward text. */
    public static void shareContent(Context context, Content content) {
        if (content != null) {
            // The shared text is the title and the reward text joined by a space.
            shareText(context, join(content.getTitle(), content.getRewardText()));
        }
    }

    public static void shareToFeed(Context context, Content content) {
        shareContent(context, content);
    }

    public static void shareItem(Context context, Content content) {
        shareContent(context, content);
    }

    public static void shareExternally(Context context, Content content) {
        shareContent(context, content);
    }

    /** Shares a social post: its share text (draft text) or, without one, its text. */
    public static void shareFeed(Context context, SocialFeedDataModel feed) {
        if (feed != null) {
            // Empty draft text falls back to the raw text; if both are empty, shareText does
            // nothing.
            shareText(context, !TextUtils.isEmpty(feed.getDraftText()) ? feed.getDraftText() : feed.getRawText());
        }
    }

    public static void shareItem(Context context, SocialFeedDataModel feed) {
        shareFeed(context, feed);
    }

    public static void shareExternally(Context context, SocialFeedDataModel feed) {
        shareFeed(context, feed);
    }

    public static void shareInteraction(Context context, InteractionDetailsModel interaction) {
        if (interaction != null) {
            // Title and URL joined by a space; a missing part just drops out.
            shareText(context, join(interaction.getTitle(), interaction.getUrl()));
        }
    }

    public static void shareItem(Context context, InteractionDetailsModel interaction) {
        shareInteraction(context, interaction);
    }

    public static void shareExternally(Context context, InteractionDetailsModel interaction) {
        shareInteraction(context, interaction);
    }

    public static void shareProfile(Context context, UserData user) {
        if (user != null) {
            // Display name and profile URL joined by a space.
            shareText(context, join(user.getDisplayName(), user.getProfileUrl()));
        }
    }

    // ---- like summaries --------------------------------------------------------------------------

    /**
     * "You", or the first other liker, followed by "and N others" when more people liked it:
     * e.g. "Ann Lee and 2 others". "" when nobody liked it.
     */
    public static String buildLikeSummary(Context context, boolean likedByMe, int likeCount, List<UserData> likedUsers) {
        // A zero or negative count gives an empty string, whatever the list holds.
        if (likeCount <= 0) {
            return "";
        }
        String first;
        if (likedByMe) {
            first = context.getString(StringResourceIds.you);
        } else {
            first = "";
            if (likedUsers != null) {
                for (UserData user : likedUsers) {
                    // Skips null entries and the signed-in user, and uses the first remaining
                    // liker's name.
                    if (user != null && !isCurrentUser(context, user)) {
                        first = Utilities.getName(user.getFirstName(), user.getLastName());
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(first)) {
                // With no usable name, only the count is returned, e.g. "5".
                return String.valueOf(likeCount);
            }
        }
        // Worked example: liked by me with count 3 gives "You + 2 " followed by the plural string.
        // Count 2 uses the singular string, and count 1 gives just "You".
        int rest = likeCount - 1;
        if (rest <= 0) {
            return first;
        }
        return first + " + " + rest + " " + context.getString(rest == 1 ? StringResourceIds.other : StringResourceIds.others);
    }

    public static String buildLikeSummary(Context context, Content content) {
        // A null content item gives an empty string.
        return content == null ? "" : buildLikeSummary(context, content.isLiked(), content.getLikeCount(), content.getLikedUsers());
    }

    public static String formatLikeSummary(Context context, Content content) {
        return buildLikeSummary(context, content);
    }

    public static String formatLikeSummary(Content content) {
        // Relies on initSessionData having stored the application context.
        return buildLikeSummary(AppPreferences.appContext, content);
    }

    public static String getLikeSummary(Content content) {
        return formatLikeSummary(content);
    }

    public static String getLikeSummaryText(Context context, SocialFeedDataModel feed) {
        // A null post gives an empty string; otherwise it works as for content.
        return feed == null ? "" : buildLikeSummary(context, feed.isLiked(), feed.getLikeCount(), feed.getLikedUsers());
    }

    /** The wish line of a milestone card: the item's title, or "Wish" with the person's name. */
    public static String getWishText(Content content) {
        if (content == null) {
            return "";
        }
        // A non-empty title is returned as it is.
        if (!TextUtils.isEmpty(content.getTitle())) {
            return content.getTitle();
        }
        Context context = AppPreferences.appContext;
        String name = content.getCreatedBy() != null ? content.getCreatedBy().getFirstName() : "";
        // With no application context only the first name is returned. Otherwise the wish string
        // and the name are joined, and a missing creator leaves the wish string alone.
        return context == null ? (name == null ? "" : name) : join(context.getString(StringResourceIds.wish), name);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static int parseColor(String color, int fallback) {
        // Color.parseColor accepts "#rrggbb", "#aarrggbb" and some colour names. It throws
        // IllegalArgumentException for anything else, which becomes the fallback here.
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static <T> T fromJson(String json, Class<T> type) {
        // Empty text and any Gson failure both give null; failures are logged first.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Utilities.Log(e);
            return null;
        }
    }
}
