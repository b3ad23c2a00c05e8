package com.cybenex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Referral code of the user for inviting others to the app, with its share text.
 */
public class AppReferral {

    @SerializedName("code")
    private String code;

    @SerializedName("title")
    private String title;

    @SerializedName("shareMessage")
    private String shareMessage;

    @SerializedName("bannerColor")
    private String bannerColor;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getBannerColor() {
        return bannerColor;
    }

    /** A referral can be shared only when the server gave a code. */
    public boolean isValid() {
        // A code that is only whitespace counts as missing. For example, "  " is not valid.
        return code != null && !code.trim().isEmpty();
    }

}
