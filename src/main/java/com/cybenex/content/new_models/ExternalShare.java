package com.cybenex.content.new_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A share link made by the server for one item: the text to share and its url. Screens read the
 * text as getText() or getShareText() and the url as getUrl() or getShareUrl(). An id of 0 marks
 * a blank share (see ContentViewModel2.shareObserver).
 */
public class ExternalShare {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("url")
    @Expose
    private String url;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getShareText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return url;
    }
}
