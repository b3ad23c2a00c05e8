package com.cybenex.content.new_models.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Body of a flag (report) call; the view models build it from JSON with these keys. */
public class FlagRequest {

    /**
     * There are no setters: an instance only comes from JSON, so these keys must match that JSON.
     */
    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("flagged")
    @Expose
    private boolean flagged;

    @SerializedName("type")
    @Expose
    private int type;
}
