package com.cybenex.users.newmodels;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;

/**
 * A ranked user on a leaderboard. rankChange tells whether the user rose (positive) or fell
 * (negative) since the last period; the rank indicator arrow shows that direction.
 */
public class LeaderBoardUserModel {

    @SerializedName("userId")
    private int userId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("profileImage")
    private String profileImage;

    @SerializedName("rank")
    private int rank;

    /**
     * Kept as the server's text and shown unchanged, so no formatting or number parsing happens
     * here.
     */
    @SerializedName("points")
    private String points;

    @SerializedName("rankChange")
    private int rankChange;

    public int getUserId() {
        return userId;
    }

    /** First and last name, used for the avatar initials. */
    public String getProfileName() {
        // Missing parts become empty before trimming: "Ann" with no last name gives "Ann", and no
        // names at all give "".
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        return (first + " " + last).trim();
    }

    /** The name shown on the row: displayName when the server sends one, else the profile name. */
    public String getDisplayName() {
        // An empty displayName counts as missing, the same as null.
        return TextUtils.isEmpty(displayName) ? getProfileName() : displayName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * The rank as a number, for comparing; getRank gives the same value as text.
     */
    public int getRankPosition() {
        return rank;
    }

    /** The rank as the row's text. */
    public String getRank() {
        return String.valueOf(rank);
    }

    public String getPoints() {
        return points;
    }

    public int getRankIndicatorVisibility() {
        // No change hides the arrow; getRankIndicatorResource returns the down arrow for 0, so
        // read it only when the arrow is visible.
        return rankChange == 0 ? View.GONE : View.VISIBLE;
    }

    public int getRankIndicatorResource() {
        return rankChange > 0 ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
    }
}
