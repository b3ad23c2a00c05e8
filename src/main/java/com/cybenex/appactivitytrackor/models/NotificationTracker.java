package com.cybenex.appactivitytrackor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer entry of PATCH notification/multiple-view: a notification and whether it is now viewed.
 */
public class NotificationTracker {

    @SerializedName("notificationId")
    private int notificationId;

    /**
     * The JSON key "isViewed" maps to viewed, which stays false when the key is absent.
     */
    @SerializedName("isViewed")
    private boolean viewed;

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isViewed() {
        return viewed;
    }
}
