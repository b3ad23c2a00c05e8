package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * GET leaderboard/{id}/activities: the activities that earn points on a leaderboard.
 */
public class LeaderboardActivityModel {

    /**
     * Null when the key is absent; treat it as no activities.
     */
    @SerializedName("activities")
    private ArrayList<LeaderboardActivity> activities;

    public ArrayList<LeaderboardActivity> getActivities() {
        return activities;
    }

    /** One point-earning activity: its name and the points it gives. */
    public static class LeaderboardActivity {

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        /**
         * 0 when the key is absent.
         */
        @SerializedName("points")
        private int points;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPoints() {
            return points;
        }
    }
}
