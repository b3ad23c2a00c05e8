package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's notification settings as read from and written to the notification-permission
 * endpoint: one on/off switch per notification kind, keyed by the kind's name.
 */
public class NotificationPermissionRequestModel {

    /**
     * Initialised so a model created here has a map to fill. Gson replaces it with the map the
     * answer holds.
     */
    @SerializedName("permissions")
    private Map<String, Boolean> permissions = new HashMap<>();

    /**
     * Returns the live map, so callers change the settings in place.
     */
    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
