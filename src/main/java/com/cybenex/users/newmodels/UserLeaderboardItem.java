package com.cybenex.users.newmodels;

/**
 * A row of the leaderboard list: type 2 holds a ranked user, other types (the loading footer)
 * hold none.
 */
public class UserLeaderboardItem {

    /**
     * 2 marks a user row.
     */
    private int type;

    /**
     * Null on rows whose type is not 2, so check the type before reading the user.
     */
    private LeaderBoardUserModel user;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LeaderBoardUserModel getUser() {
        return user;
    }

    public void setUser(LeaderBoardUserModel user) {
        this.user = user;
    }
}
