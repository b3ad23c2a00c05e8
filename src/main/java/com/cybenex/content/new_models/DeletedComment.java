package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The answer to a comment delete: the id of the comment that was removed (0 = none). */
public class DeletedComment {

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Stays 0 when the answer carries no id.
     */
    public int getId() {
        return id;
    }
}
