package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user group as listed by the user-group endpoint.
 */
public class UserGroupModel {

    /**
     * Filled only by Gson: there are no setters.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
