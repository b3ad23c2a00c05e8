package com.cybenex.dashboard.newmodels.notificationmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of DELETE notification/delete-all: the ids to delete; left unset, every notification goes.
 */
public class NotificationDeleteRequestModel {

    @SerializedName("ids")
    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Stores the given list itself, so later changes to it change the body.
     */
    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
