/*
 * Setter-only Gson body part carrying the social feed's last known state into a poll.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Social feed part of a poll: what the social feed last showed.
 */
public class PollRequestSocialFeed {

    /**
     * Held by reference, so edits to the list made before serialization are sent too.
     */
    @SerializedName("contentIds")
    private ArrayList<Integer> contentIds;

    @SerializedName("fromDate")
    private String fromDate;

    /**
     * Sent as 0 when never set, while the boxed sortType is left out by a default Gson instance
     * when it is null.
     */
    @SerializedName("lastItemId")
    private int lastItemId;

    @SerializedName("sortType")
    private Integer sortType;

    public void setContentIds(ArrayList<Integer> contentIds) {
        this.contentIds = contentIds;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setLastItemId(int lastItemId) {
        this.lastItemId = lastItemId;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

}
