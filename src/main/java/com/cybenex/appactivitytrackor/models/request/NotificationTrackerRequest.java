package com.cybenex.appactivitytrackor.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of PATCH notification/multiple-view: a notification the user has seen in the list.
 */
public class NotificationTrackerRequest {

    @SerializedName("notificationId")
    private int notificationId;

    /**
     * Each request carries exactly one id. A batch is a list of these requests.
     */
    public NotificationTrackerRequest(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
