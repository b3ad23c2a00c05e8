package com.cybenex.rewards.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.socialfeed.models.MediaData;
import com.google.gson.annotations.SerializedName;

/**
 * A claimable reward as listed by GET reward and returned by GET reward/{id} and POST reward/claim.
 * After a claim the returned reward carries the claimed reward's id in rewardId and the updated
 * claim counts, which the list copies onto its own entry.
 */
public class Reward implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("rewardId")
    private int rewardId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("points")
    private int points;

    @SerializedName("expiryDate")
    private String expiryDate;

    @SerializedName("claimedDate")
    private String claimedDate;

    @SerializedName("redeemedDate")
    private String redeemedDate;

    @SerializedName("media")
    private MediaData media;

    @SerializedName("claimMessage")
    private String claimMessage;

    @SerializedName("multipleClaim")
    private boolean multipleClaim;

    @SerializedName("remainingClaims")
    private Integer remainingClaims;

    @SerializedName("claimedCount")
    private int claimedCount;

    @SerializedName("claimLimit")
    private Integer claimLimit;

    @SerializedName("quantitySelectable")
    private boolean quantitySelectable;

    public Reward() {
    }

    protected Reward(Parcel in) {
        id = in.readInt();
        rewardId = in.readInt();
        title = in.readString();
        description = in.readString();
        points = in.readInt();
        expiryDate = in.readString();
        claimedDate = in.readString();
        redeemedDate = in.readString();
        media = in.readParcelable(MediaData.class.getClassLoader());
        claimMessage = in.readString();
        multipleClaim = in.readByte() != 0;
        remainingClaims = (Integer) in.readValue(Integer.class.getClassLoader());
        claimedCount = in.readInt();
        claimLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        quantitySelectable = in.readByte() != 0;
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(rewardId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(points);
        dest.writeString(expiryDate);
        dest.writeString(claimedDate);
        dest.writeString(redeemedDate);
        dest.writeParcelable(media, flags);
        dest.writeString(claimMessage);
        dest.writeByte((byte) (multipleClaim ? 1 : 0));
        dest.writeValue(remainingClaims);
        dest.writeInt(claimedCount);
        dest.writeValue(claimLimit);
        dest.writeByte((byte) (quantitySelectable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getClaimedDate() {
        return claimedDate;
    }

    public String getRedeemedDate() {
        return redeemedDate;
    }

    public MediaData getMedia() {
        return media;
    }

    /** The address of the reward's picture (its media), or null without one. */
    public String getImageUrl() {
        return media != null ? media.getUrl() : null;
    }

    public String getClaimMessage() {
        return claimMessage;
    }

    public boolean isMultipleClaim() {
        return multipleClaim;
    }

    public void setMultipleClaim(boolean multipleClaim) {
        this.multipleClaim = multipleClaim;
    }

    public Integer getRemainingClaims() {
        return remainingClaims;
    }

    public void setRemainingClaims(Integer remainingClaims) {
        this.remainingClaims = remainingClaims;
    }

    public int getClaimedCount() {
        return claimedCount;
    }

    public void setClaimedCount(int claimedCount) {
        this.claimedCount = claimedCount;
    }

    public Integer getClaimLimit() {
        return claimLimit;
    }

    public boolean isQuantitySelectable() {
        return quantitySelectable;
    }
}
