package com.cybenex.dashboard.newmodels.notificationmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of DELETE notification/delete-all: the ids the server removed.
 */
public class NotificationDeleteResult {

    /**
     * Null when the answer has no "ids" key.
     */
    @SerializedName("ids")
    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }
}
