package com.cybenex.chat.new_models;

import com.google.gson.annotations.SerializedName;

/**
 * Chat server answer to a chat image upload: whether it worked, the message when it did not, and
 * the stored file's address.
 */
public class ChatMediaResult {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Stays null if the answer has no "data" object, so check it together with isSuccess() before
     * reading the url.
     */
    @SerializedName("data")
    private ChatMedia data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ChatMedia getData() {
        return data;
    }

    /** The uploaded file. */
    public static class ChatMedia {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
