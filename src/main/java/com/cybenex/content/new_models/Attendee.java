package com.cybenex.content.new_models;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One RSVP of an event: the attending user, the RSVP status and, in the answer to an RSVP, the
 * event's new RSVP count.
 */
public class Attendee {

    @SerializedName("attendee")
    @Expose
    private UserData attendee;

    @SerializedName("status")
    @Expose
    private int status;

    /**
     * Set only in the answer to an RSVP; otherwise it stays 0.
     */
    @SerializedName("rsvpCount")
    @Expose
    private int rsvpCount;

    public UserData getAttendee() {
        return attendee;
    }

    public int getStatus() {
        return status;
    }

    public int getRsvpCount() {
        return rsvpCount;
    }
}
