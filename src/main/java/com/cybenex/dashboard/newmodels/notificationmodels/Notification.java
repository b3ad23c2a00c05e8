package com.cybenex.dashboard.newmodels.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the notification inbox (GET notification?offset). A notification with details opens
 * its campaign (GET notification/{id}/feed); one with a deep link opens that target directly.
 */
public class Notification {

    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("deepLink")
    private String deepLink;

    /**
     * Kept as the raw string sent. Nothing here parses the time.
     */
    @SerializedName("createdTime")
    private String createdTime;

    /**
     * Maps the "isRead" key. False when absent.
     */
    @SerializedName("isRead")
    private boolean read;

    @SerializedName("isClickable")
    private boolean clickable;

    /**
     * hasDetails and isClickable both default to false when absent.
     */
    @SerializedName("hasDetails")
    private boolean details;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public boolean isRead() {
        return read;
    }

    /** Once the user has opened it, the notification shows as read. */
    public void setOpened(boolean opened) {
        // Changes only this object. Nothing here tells the server.
        this.read = opened;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean hasDetails() {
        return details;
    }
}
