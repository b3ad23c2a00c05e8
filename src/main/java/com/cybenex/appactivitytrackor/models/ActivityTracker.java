package com.cybenex.appactivitytrackor.models;

import com.google.gson.annotations.SerializedName;

/**
 * One tracked activity as the server stored it (answer of the activity tracking call).
 */
public class ActivityTracker {

    /**
     * There are no getters, so these fields are only filled by Gson.
     */
    @SerializedName("itemId")
    private String itemId;

    @SerializedName("activity")
    private String activity;
}
