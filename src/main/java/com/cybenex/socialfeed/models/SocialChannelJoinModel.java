package com.cybenex.socialfeed.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the channel join and leave requests.
 */
public class SocialChannelJoinModel {

    /**
     * Gson reads and writes this under "joined"; it stays false until set.
     */
    @SerializedName("joined")
    private boolean joined;

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
