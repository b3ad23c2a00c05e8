package com.cybenex.rewards.new_models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST reward/claim: which reward to claim and how many of it.
 */
public class ClaimRewardRequest {

    @SerializedName("rewardId")
    private int rewardId;

    @SerializedName("quantity")
    private int quantity;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
