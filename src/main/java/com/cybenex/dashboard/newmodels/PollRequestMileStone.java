package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Milestone part of a poll; checkRequired asks for the milestone check of today.
 */
public class PollRequestMileStone {

    /**
     * Primitive, so it is always sent, as false unless set.
     */
    @SerializedName("checkRequired")
    private boolean checkRequired;

    public void setCheckRequired(boolean checkRequired) {
        this.checkRequired = checkRequired;
    }

}
