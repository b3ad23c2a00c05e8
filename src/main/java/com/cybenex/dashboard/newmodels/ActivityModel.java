/*
 * Read-only Gson model of one activity's title, point value and daily and monthly limits.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One activity of user/activity: what it earns and its daily/monthly limits.
 */
public class ActivityModel {

    @SerializedName("title")
    private String title;

    /**
     * These boxed Integer fields stay null when the JSON omits them, so callers must check before
     * unboxing to int.
     */
    @SerializedName("points")
    private Integer points;

    @SerializedName("dailyLimit")
    private Integer dailyLimit;

    @SerializedName("monthlyLimit")
    private Integer monthlyLimit;

    public String getTitle() {
        return title;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getDailyLimit() {
        return dailyLimit;
    }

    public Integer getMonthlyLimit() {
        return monthlyLimit;
    }

}
