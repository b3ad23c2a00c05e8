package com.cybenex.dashboard.newmodels.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a "scan" campaign action: which scanner to open.
 */
public class ARScan {

    @SerializedName("title")
    private String title;

    /**
     * A string, not a number. Null when the key is absent.
     */
    @SerializedName("type")
    private String type;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
