package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A share link made by the server for one item. Screens put it after the item's title (or keep it
 * as the item's link) and read it under four names: getText(), getShareText(), getUrl() and
 * getShareUrl(). An id of 0 marks a blank share (see ContentViewModel2.shareObserver).
 */
public class ExternalShare {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("url")
    @Expose
    private String url;

    public int getId() {
        return id;
    }

    /**
     * All four text getters return the url field; there is no separate share text.
     */
    public String getText() {
        return url;
    }

    public String getShareText() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return url;
    }
}
