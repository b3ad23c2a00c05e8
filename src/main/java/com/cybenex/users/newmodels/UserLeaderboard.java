package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a leaderboard's ranked users (GET leaderboard/{id}, leaderboard/{id}/list/{cycleId},
 * forms/{surveyId}/leaderboard). An instance made with no users stands for an empty page.
 */
public class UserLeaderboard {

    /**
     * Null when the key is absent, as for an instance made with no users; treat null as an empty
     * page.
     */
    @SerializedName("users")
    private ArrayList<LeaderBoardUserModel> users;

    public ArrayList<LeaderBoardUserModel> getUsers() {
        return users;
    }
}
