package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the milestone search: the page index, the milestone type (1 birthday, 2 anniversary) and the name searched for.
 */
public class MilestoneRequestModel {

    /**
     * page and feedType are always sent, as 0 if never set. A null query is left out of the body.
     */
    @SerializedName("page")
    private int page;

    @SerializedName("feedType")
    private int feedType;

    @SerializedName("query")
    private String query;

    public void setPage(int page) {
        this.page = page;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
