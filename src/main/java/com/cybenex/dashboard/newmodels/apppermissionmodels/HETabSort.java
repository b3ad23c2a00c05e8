/*
 * Holds three switches, read by Gson from one tab's sort settings, that say which feed orderings
 * the tab offers; any switch whose key is missing stays false.
 */
package com.cybenex.dashboard.newmodels.apppermissionmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Which sorts the social feed offers.
 */
public class HETabSort {

    @SerializedName("myFeed")
    private boolean myFeedEnabled;

    @SerializedName("mostReplies")
    private boolean mostRepliesEnabled;

    @SerializedName("newest")
    private boolean newestEnabled;

    public boolean isMyFeedEnabled() {
        return myFeedEnabled;
    }

    public boolean isMostRepliesEnabled() {
        return mostRepliesEnabled;
    }

    public boolean isNewestEnabled() {
        return newestEnabled;
    }

}
