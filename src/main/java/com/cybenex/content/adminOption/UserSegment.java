package com.cybenex.content.adminOption;

import com.google.gson.annotations.SerializedName;

/**
 * A user segment (audience) an admin can address a post to.
 */
public class UserSegment {

    /**
     * Filled by Gson from the server's id and name. The class has no setters.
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
