package com.cybenex.content.adminOption;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the user time-zone update: the zone id (e.g. "Europe/Berlin").
 */
public class timeZone {

    @SerializedName("timeZone")
    private String timeZone;

    /**
     * The zone id is stored as given, without any check, and sent under the key "timeZone".
     */
    public timeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
