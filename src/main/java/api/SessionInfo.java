package api;

import preferences.AppPreferences;

/**
 * The session values some calls send as headers, read at the moment of the call.
 */
public final class SessionInfo {

    private SessionInfo() {
    }

    /** The tenant (hub domain) the app is signed in to. */
    public static String getAppKey() {
        // Read on each call, so a change of sign-in is picked up at once.
        return AppPreferences.tenant;
    }

    public static String getUserId() {
        // The numeric id as text, for example 42 becomes "42".
        return String.valueOf(AppPreferences.getUserId());
    }

    public static String getDeviceId() {
        return AppPreferences.deviceId;
    }

    public static String getAccessToken() {
        return AppPreferences.userToken;
    }

    public static String getPlatform() {
        // A constant: always "android".
        return "android";
    }
}
