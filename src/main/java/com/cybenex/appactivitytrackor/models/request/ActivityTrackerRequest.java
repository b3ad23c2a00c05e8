package com.cybenex.appactivitytrackor.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * One user activity to record: what was done ("app-open", "content-share", "view" ...), to
 * which item (none for app-wide events), where, in which session and when.
 */
public class ActivityTrackerRequest {

    @SerializedName("itemId")
    private final String itemId;

    @SerializedName("activity")
    private final String activity;

    @SerializedName("type")
    private final String type;

    @SerializedName("source")
    private final String source;

    @SerializedName("sessionId")
    private final String sessionId;

    @SerializedName("time")
    private final long time;

    /**
     * itemId is null for app-wide events such as app-open.
     */
    public ActivityTrackerRequest(String itemId, String activity, String type, String source, String sessionId) {
        this.itemId = itemId;
        this.activity = activity;
        this.type = type;
        this.source = source;
        this.sessionId = sessionId;
        // The time is taken when the request is built, in milliseconds since the epoch, not when
        // it is sent. Building a request early and sending it later keeps the earlier time.
        this.time = System.currentTimeMillis();
    }
}
