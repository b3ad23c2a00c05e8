package com.cybenex.dashboard.newmodels.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a "web-link" campaign action: the page to open, its title and where to open it.
 */
public class Weblink {

    /**
     * Gson fills these fields from the JSON keys in the annotations. There are no setters, so a
     * parsed payload is only read.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    @SerializedName("target")
    private String target;

    @SerializedName("source")
    private String source;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }
}
