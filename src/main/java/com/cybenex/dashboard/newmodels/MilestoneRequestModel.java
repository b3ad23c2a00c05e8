package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the milestone search: month/page for the milestone lists, or page/type/query for a search.
 */
public class MilestoneRequestModel {

    @SerializedName("currentMonth")
    private int currentMonth;

    @SerializedName("pageIndex")
    private int pageIndex;

    @SerializedName("selectedValue")
    private String selectedValue;

    @SerializedName("page")
    private int page;

    @SerializedName("feedType")
    private int feedType;

    @SerializedName("query")
    private String query;

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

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
