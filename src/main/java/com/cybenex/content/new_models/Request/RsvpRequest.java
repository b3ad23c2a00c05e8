package com.cybenex.content.new_models.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Body of an event RSVP: the RSVP status chosen by the user. */
public class RsvpRequest {

    /**
     * Sent as a plain int; nothing here checks its range.
     */
    @SerializedName("status")
    @Expose
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
