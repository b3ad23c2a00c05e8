/*
 * Stores the app's settings in one private SharedPreferences file and keeps session state in
 * public statics. Plain values are stored as strings, booleans, ints or longs. Objects such as the
 * user, hub, channel map and social channel list are stored as Gson JSON strings, and reads fall
 * back to empty or null when nothing is stored. The user is cached in currentUser after the first
 * read, so later reads skip the file until saveUser replaces it. getPreferences also remembers the
 * application context, which the context-free getUserId relies on. Many methods are alternate
 * names for one operation.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.appstylemodels.AppUILabelItem;
import com.cybenex.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's stored settings (one SharedPreferences file) and the session state kept in memory
 * while the app runs (statics: logged-in flag, selected hub, token, language ...).
 */
public final class AppPreferences {

    /**
     * Name of the single preferences file; every read and write in this class goes through it.
     */
    public static final String PREFS_NAME = "app_preferences";
    public static final String KEY_USER = "app_user";
    public static final String KEY_LANGUAGE = "app_language";
    public static final String KEY_THEME = "app_theme_key";
    public static final String KEY_THEME_COLOR = "app_theme_color";
    public static final String KEY_DARK_THEME = "app_dark_theme";
    public static final String KEY_APP_HUB = "app_dynamic_hub";
    public static final String KEY_APP_STYLE = "app_dynamic_style";
    public static final String KEY_SUB_CHANNELS = "app_sub_channel_map";
    public static final String KEY_SOCIAL_CHANNELS = "app_social_channels";
    public static final String KEY_SESSION_START = "app_session_start";
    public static final String KEY_LAST_SEEN = "app_last_seen";
    public static final String KEY_APP_OPENED = "app_opened";
    public static final String KEY_DEVICE_ID = "app_device_id_key";
    public static final String KEY_APP_ID = "app_id";
    public static final String ENCRYPTION_KEY_TYPE = "password";

    // ---- session state (in memory) --------------------------------------------------------
    public static Context appContext;
    /**
     * These statics live only as long as the process; after a restart they return to their initial
     * values. Only currentUser, userProfile and the three language fields are restored from the
     * file, by reload.
     */
    public static boolean appReady;
    public static boolean isLoggedIn;
    public static String selectedHubId;
    public static String hubId;
    public static String userToken;
    public static String savedToken;
    public static String tenant;
    public static String deviceId;
    public static String sessionId;
    /**
     * setLanguageState keeps these three fields equal. languageCode is also getLanguage's fallback
     * when no language is stored.
     */
    public static String languageCode = "en";
    public static String language = "en";
    public static String currentLanguage = "en";
    public static Locale LOCALE = Locale.US;
    public static UserData currentUser;
    public static UserData userProfile;
    public static AppStyle appStyle;
    public static AppUILabelItem submitLabel;
    public static boolean needsRefresh;
    public static boolean profileChanged;
    public static boolean profileUpdateNeeded;
    public static boolean showUserIcon = true;
    public static boolean showAllOverlays;
    public static boolean settingsOpened;
    public static boolean openSettings;
    public static boolean resultPending;
    public static boolean isAwaitingResult;
    public static boolean permissionRequested;
    public static boolean permissionDenied;
    public static boolean isPicking;
    public static boolean mediaPickInProgress;
    public static boolean isNotificationConfigEnabled;
    public static int playingAudioPosition = -1;

    /**
     * One Gson instance is shared by every JSON conversion in this class; Gson instances may be
     * used from several threads.
     */
    private static final Gson gson = new Gson();

    private AppPreferences() {
    }

    // ---- the preferences file -------------------------------------------------------------

    public static SharedPreferences getPreferences(Context context) {
        // The first call with a non-null context stores that context's application context. Later
        // calls with a null context fall back on it, and so does getUserId(). Storing the
        // application context rather than the caller's context keeps a closed screen from being
        // held in memory.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        Context ctx = context != null ? context : appContext;
        // MODE_PRIVATE limits the file to this app. Android returns the same SharedPreferences
        // object for the same name within the process.
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This method and the six after it only forward to getPreferences.
     */
    public static SharedPreferences getPreference(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getInstance(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences read(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences load(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSettings(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAppSetting(Context context) {
        return getPreferences(context);
    }

    /** Reads the stored user and language back into the in-memory session state. */
    public static void reload(Context context) {
        // getUser returns the cached user if one is already in memory, so reload rereads the
        // stored user only when currentUser is null.
        currentUser = getUser(context);
        userProfile = currentUser;
        // When no language is stored, getLanguage returns the in-memory languageCode, so the
        // language state stays as it is.
        setLanguageState(getLanguage(context));
    }

    // ---- plain values ---------------------------------------------------------------------

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers treat missing and empty values alike.
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after this already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, which getThemeColor reports as "no colour stored"; getLong
        // below likewise returns 0.
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void removeKey(Context context, String key) {
        remove(context, key);
    }

    /**
     * Removes only this one key, exactly as remove does; the rest of the file stays.
     */
    public static void clear(Context context, String key) {
        remove(context, key);
    }

    /** Whether a first-run overlay (tour hint) with this key has already been shown. */
    public static boolean isOverlayShown(Context context, String key) {
        return getBoolean(context, key);
    }

    public static LinkedHashSet<Double> getDoubleSet(Context context, String key) {
        String json = getString(context, key);
        LinkedHashSet<Double> set = null;
        // A missing key or "" gives an empty set without parsing.
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken keeps the element type, so the JSON array [1.5,2.0] comes back as
                // a LinkedHashSet of two Doubles in that order.
                Type type = new TypeToken<LinkedHashSet<Double>>() { }.getType();
                set = gson.fromJson(json, type);
            } catch (Exception e) {
                // Malformed JSON is logged and also yields a new empty set, so this method never
                // returns null.
                Utilities.Log(e);
            }
        }
        return set != null ? set : new LinkedHashSet<Double>();
    }

    public static void setDoubleSet(Context context, String key, LinkedHashSet<Double> values) {
        // Stored as a JSON array string. Gson writes a null set as the text null, which
        // getDoubleSet then reads back as an empty set.
        putString(context, key, gson.toJson(values));
    }

    // ---- user -----------------------------------------------------------------------------

    public static void saveUser(Context context, UserData user) {
        // Both in-memory copies are replaced, so getUser returns this user without reading the
        // file.
        currentUser = user;
        userProfile = user;
        // A null user is stored as "", so after a restart getUser finds nothing and returns null.
        putString(context, KEY_USER, user == null ? "" : gson.toJson(user));
    }

    public static UserData getUser(Context context) {
        // The file is read only while nothing is cached. Once set, currentUser is returned until
        // saveUser replaces it, even if KEY_USER is changed through putString.
        if (currentUser == null) {
            String json = getString(context, KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                try {
                    currentUser = gson.fromJson(json, UserData.class);
                } catch (Exception e) {
                    // Malformed JSON is logged and leaves currentUser null, so the next call reads
                    // the file again.
                    Utilities.Log(e);
                }
            }
        }
        return currentUser;
    }

    public static UserData getCurrentUser(Context context) {
        return getUser(context);
    }

    public static UserData getSavedUser(Context context) {
        return getUser(context);
    }

    public static UserData getUserData(Context context) {
        return getUser(context);
    }

    /** Id of the logged-in user, 0 when nobody is logged in. */
    public static int getUserId(Context context) {
        UserData user = getUser(context);
        // Checks both the user and its id before unboxing; a missing user or id gives 0.
        return user != null && user.getUserId() != null ? user.getUserId() : 0;
    }

    public static int getUserId() {
        // If no getPreferences call has stored appContext yet, only the cached user is consulted,
        // so the result is 0 when the user was never loaded.
        return appContext != null ? getUserId(appContext)
                : (currentUser != null && currentUser.getUserId() != null ? currentUser.getUserId() : 0);
    }

    public static int getLoggedInUserId() {
        return getUserId();
    }

    public static int getCurrentUserId() {
        return getUserId();
    }

    // ---- language -------------------------------------------------------------------------

    public static String getLanguage(Context context) {
        String lang = getPreferences(context).getString(KEY_LANGUAGE, null);
        // A missing or empty stored value falls back to the in-memory languageCode, which is "en"
        // until something sets it.
        return TextUtils.isEmpty(lang) ? languageCode : lang;
    }

    public static String getLocale(Context context) {
        return getLanguage(context);
    }

    public static void saveLanguage(Context context, String lang) {
        // An empty or null code is ignored, so neither the file nor the statics change.
        if (!TextUtils.isEmpty(lang)) {
            putString(context, KEY_LANGUAGE, lang);
            setLanguageState(lang);
        }
    }

    private static void setLanguageState(String lang) {
        // All three fields change together so they stay equal; an empty code changes none of them.
        if (!TextUtils.isEmpty(lang)) {
            languageCode = lang;
            language = lang;
            currentLanguage = lang;
        }
    }

    // ---- theme ----------------------------------------------------------------------------

    /** Name of the app theme style chosen for this hub, "" for the default one. */
    public static String getThemeKey(Context context) {
        return getString(context, KEY_THEME);
    }

    public static String getThemeName(Context context) {
        return getThemeKey(context);
    }

    public static String getTheme(Context context) {
        return getThemeKey(context);
    }

    public static String getThemeStyle(Context context) {
        return getThemeKey(context);
    }

    public static String getAppTheme(Context context) {
        return getThemeKey(context);
    }

    public static String getActivityTheme(Context context) {
        return getThemeKey(context);
    }

    public static String getWindowStyle(Context context) {
        return getThemeKey(context);
    }

    /** Style resource id of the stored theme, 0 when none is stored. */
    public static int getThemeId(Context context) {
        String key = getThemeKey(context);
        // getIdentifier looks up the stored name among this package's style resources. It returns
        // 0 when no style has that name, the same result as when nothing is stored.
        return TextUtils.isEmpty(key) ? 0 : context.getResources().getIdentifier(key, "style", context.getPackageName());
    }

    /** The hub's primary colour stored from the app style, 0 when none is stored. */
    public static int getThemeColor(Context context) {
        return getInt(context, KEY_THEME_COLOR);
    }

    public static boolean isDarkTheme(Context context) {
        return getBoolean(context, KEY_DARK_THEME);
    }

    /** Light status bar (dark icons) unless the dark theme is on. */
    public static boolean isLightStatusBar(Context context) {
        return !isDarkTheme(context);
    }

    public static String getAppStyleJson(Context context) {
        return getString(context, KEY_APP_STYLE);
    }

    public static String getLogoUrl(Context context) {
        // Read under a key with no constant of its own; a missing value comes back as "".
        return getString(context, "app_logo_url");
    }

    public static String getGreetingLogo(Context context) {
        return getString(context, "app_greeting_logo");
    }

    public static String getGreetingBackground(Context context) {
        return getString(context, "app_greeting_background");
    }

    // ---- hub, channels --------------------------------------------------------------------

    public static void saveAppHub(Context context, AppHub appHub) {
        // A null hub is stored as "", which getAppHub turns back into null.
        putString(context, KEY_APP_HUB, appHub == null ? "" : gson.toJson(appHub));
    }

    public static AppHub getAppHub(Context context) {
        String json = getString(context, KEY_APP_HUB);
        try {
            return TextUtils.isEmpty(json) ? null : gson.fromJson(json, AppHub.class);
        } catch (Exception e) {
            // Malformed JSON is logged and gives null, the same result as when nothing is stored.
            Utilities.Log(e);
            return null;
        }
    }

    public static String getAppId(Context context) {
        String id = getString(context, KEY_APP_ID);
        // Falls back to the package name when no id is stored.
        return TextUtils.isEmpty(id) ? context.getPackageName() : id;
    }

    public static void saveSubChannelMap(HashMap<Integer, String> map, Context context) {
        // Gson writes the Integer keys as JSON object names, so {3=x} is stored as {"3":"x"}. The
        // TypeToken in getSubChannelMap turns them back into Integers.
        putString(context, KEY_SUB_CHANNELS, gson.toJson(map));
    }

    public static HashMap<Integer, String> getSubChannelMap(Context context) {
        String json = getString(context, KEY_SUB_CHANNELS);
        HashMap<Integer, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            map = gson.fromJson(json, new TypeToken<HashMap<Integer, String>>() { }.getType());
        }
        // When nothing is stored, a new empty map is returned, so callers can add to it without a
        // null check.
        return map != null ? map : new HashMap<Integer, String>();
    }

    public static void saveSocialChannels(ArrayList<SocialChannelModel> channels, Context context) {
        putString(context, KEY_SOCIAL_CHANNELS, gson.toJson(channels));
    }

    public static ArrayList<SocialChannelModel> getSocialChannels(Context context) {
        String json = getString(context, KEY_SOCIAL_CHANNELS);
        ArrayList<SocialChannelModel> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = gson.fromJson(json, new TypeToken<ArrayList<SocialChannelModel>>() { }.getType());
        }
        // When nothing is stored, a new empty list is returned instead of null.
        return list != null ? list : new ArrayList<SocialChannelModel>();
    }

    // ---- device and session ---------------------------------------------------------------

    public static String getDeviceId(Context context) {
        // Returns "" when no device id is stored.
        return getString(context, KEY_DEVICE_ID);
    }

    public static String generateSessionId(Context context) {
        // Each call makes a new random UUID and replaces the stored one; the static sessionId is
        // not changed here.
        String id = UUID.randomUUID().toString();
        putString(context, "app_session_id", id);
        return id;
    }

    public static String getSession(Context context) {
        // The in-memory sessionId is used when set. Otherwise this returns the last id stored by
        // generateSessionId, or "" if there is none.
        return sessionId != null ? sessionId : getString(context, "app_session_id");
    }

    public static void saveSessionStart(Context context) {
        // Stored as milliseconds since the epoch; saveLastSeen below does the same.
        saveLong(context, KEY_SESSION_START, System.currentTimeMillis());
    }

    public static void saveLastSeen(Context context) {
        saveLong(context, KEY_LAST_SEEN, System.currentTimeMillis());
    }

    /** True once per app start: until setAppOpened(ctx, false) marks the open as tracked. */
    public static boolean shouldTrackAppOpen(Context context) {
        // The default is true: until the key is first written, the app open counts as not yet
        // tracked.
        return getPreferences(context).getBoolean(KEY_APP_OPENED, true);
    }

    public static void setAppOpened(Context context, boolean pending) {
        // Stores the value as given; false makes shouldTrackAppOpen return false until true is
        // stored again.
        putBoolean(context, KEY_APP_OPENED, pending);
    }
}
