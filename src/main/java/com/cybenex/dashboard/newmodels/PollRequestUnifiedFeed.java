/*
 * Setter-only Gson body part telling the poll what a feed last showed: its last notification, sync
 * time, last post and sort.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Unified (or content) feed part of a poll: what the home feed last showed.
 */
public class PollRequestUnifiedFeed {

    @SerializedName("notificationId")
    private int notificationId;

    /**
     * Passed through exactly as the caller formats it; nothing here parses or checks it.
     */
    @SerializedName("lastSyncTime")
    private String lastSyncTime;

    @SerializedName("lastPostId")
    private int lastPostId;

    /**
     * Boxed so it can be left out: a default Gson instance omits it while null, but the int fields
     * always go out, as 0 if unset.
     */
    @SerializedName("sortId")
    private Integer sortId;

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setLastPostId(int lastPostId) {
        this.lastPostId = lastPostId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

}
