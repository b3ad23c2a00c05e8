package com.cybenex.socialfeed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One error reported by the server for a request, e.g. a failed upload: its message. */
public class ErrorDataModel {

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null when the server sent no message field.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
