package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One past period (cycle) of a leaderboard, offered in the period picker; selected marks the one
 * being shown.
 */
public class LeaderboardPeroid {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Has no SerializedName but Gson still maps a "selected" key by the field name; without that
     * key it starts false, and the picker sets it.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
