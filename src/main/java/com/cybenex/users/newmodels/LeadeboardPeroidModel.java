package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * GET leaderboard/{id}/list: the leaders of the current period, the earlier periods that can be
 * picked, and the period type (daily, weekly, monthly or custom) that names them.
 */
public class LeadeboardPeroidModel {

    /**
     * Any of these fields is null when its key is absent, so callers must treat null lists as
     * empty.
     */
    @SerializedName("leaders")
    private ArrayList<LeaderBoardUserModel> leaders;

    @SerializedName("periods")
    private ArrayList<LeaderboardPeroid> periods;

    /**
     * 0 when the key is absent.
     */
    @SerializedName("periodType")
    private int periodType;

    public ArrayList<LeaderBoardUserModel> getLeaders() {
        return leaders;
    }

    public ArrayList<LeaderboardPeroid> getPeriods() {
        return periods;
    }

    public int getPeriodType() {
        return periodType;
    }
}
