/*
 * Gson body part with a single boolean, checkRequired, which is serialized as false unless the
 * setter turns it on.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Recognition part of a poll.
 */
public class PollRequestRecognition {

    @SerializedName("checkRequired")
    private boolean checkRequired;

    public void setCheckRequired(boolean checkRequired) {
        this.checkRequired = checkRequired;
    }

}
