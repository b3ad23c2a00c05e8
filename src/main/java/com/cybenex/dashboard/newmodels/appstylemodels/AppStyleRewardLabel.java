/*
 * Carries the two reward-list titles of one language entry as Gson reads them from rewardLabel;
 * either title is null when its key is missing.
 */
package com.cybenex.dashboard.newmodels.appstylemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Titles of the two reward lists.
 */
public class AppStyleRewardLabel {

    @SerializedName("hubRewardsTitle")
    private String hubRewardsTitle;

    @SerializedName("tangoRewardsTitle")
    private String tangoRewardsTitle;

    public String getHubRewardsTitle() {
        return hubRewardsTitle;
    }

    public String getTangoRewardsTitle() {
        return tangoRewardsTitle;
    }

}
