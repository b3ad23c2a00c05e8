package com.cybenex.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * A leaderboard in the list of leaderboards, with the user's own score and rank on it.
 */
public class LeaderboardModel {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("iconUrl")
    private String iconUrl;

    /**
     * Score and rank arrive as strings and are kept as sent, so sorting them compares text, not
     * numbers.
     */
    @SerializedName("score")
    private String score;

    @SerializedName("rank")
    private String rank;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getScore() {
        return score;
    }

    public String getRank() {
        return rank;
    }
}
