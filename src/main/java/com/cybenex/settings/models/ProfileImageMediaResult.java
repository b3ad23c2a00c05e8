package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer to a profile photo upload: whether it worked, the message when it did not, and
 * the stored photo's address.
 */
public class ProfileImageMediaResult {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Null when the answer carries no data, so check success and null before reading the url.
     */
    @SerializedName("data")
    private ProfileImage data;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Meant for the failure case, when success is false.
     */
    public String getMessage() {
        return message;
    }

    public ProfileImage getData() {
        return data;
    }

    /** The uploaded photo. */
    public static class ProfileImage {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
