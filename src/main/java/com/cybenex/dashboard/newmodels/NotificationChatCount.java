package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Unread notification and chat counts (notification/count) shown as tab badges.
 */
public class NotificationChatCount {

    /**
     * Primitive ints, so a count missing from the answer reads as 0, never null.
     */
    @SerializedName("notificationCount")
    private int notificationCount;

    @SerializedName("chatCount")
    private int chatCount;

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getChatCount() {
        return chatCount;
    }

}
