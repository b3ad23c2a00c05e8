/*
 * Holds one reward claim as parsed by Gson from the JSON keys named in each field's annotation,
 * and carries it between Android components as a Parcelable. The JSON side and the parcel side are
 * independent: Gson fills the fields directly, while writeToParcel and the Parcel constructor copy
 * every field in one fixed order, nesting the image and the ClaimedReward as parcelables of their
 * own. Getters only read, and nothing in the class changes a claim after it is built.
 */
package com.cybenex.rewards.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.socialfeed.models.MediaData;
import com.google.gson.annotations.SerializedName;

/**
 * One claim of a reward by the user (GET reward/claim, reward/claim/{id}; also embedded in content
 * items, notifications and survey results). A Tango claim is a gift card redeemed in a web page at
 * redeemUrl; redeemedDate stays empty until it is redeemed.
 */
public class RewardClaim implements Parcelable {

    /**
     * Claim id, returned by both getId and getClaimId; a key missing from the JSON leaves it at 0,
     * as it does every int field here.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("rewardId")
    private int rewardId;

    @SerializedName("label")
    private String label;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("displayText")
    private String displayText;

    @SerializedName("points")
    private int points;

    @SerializedName("claimedDate")
    private String claimedDate;

    @SerializedName("redeemedDate")
    private String redeemedDate;

    @SerializedName("redeemUrl")
    private String redeemUrl;

    /**
     * JSON key isTango, read by both isTango and isTangoReward, which return the same flag.
     */
    @SerializedName("isTango")
    private boolean tango;

    @SerializedName("isGiftCard")
    private boolean giftCard;

    @SerializedName("isRedeemed")
    private boolean redeemed;

    /**
     * Kept as the string the server sends, not parsed into a number.
     */
    @SerializedName("tangoAmount")
    private String tangoAmount;

    @SerializedName("image")
    private MediaData image;

    @SerializedName("reward")
    private ClaimedReward reward;

    /**
     * No-argument constructor for Gson; every field keeps its default (0, false or null) until the
     * JSON sets it.
     */
    public RewardClaim() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; the parcel holds no field
     * names, so adding, removing or moving a field in one method and not the other shifts every
     * later read. Each boolean comes back from a single byte, where any nonzero byte is true.
     */
    protected RewardClaim(Parcel in) {
        id = in.readInt();
        rewardId = in.readInt();
        label = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        displayText = in.readString();
        points = in.readInt();
        claimedDate = in.readString();
        redeemedDate = in.readString();
        redeemUrl = in.readString();
        tango = in.readByte() != 0;
        giftCard = in.readByte() != 0;
        redeemed = in.readByte() != 0;
        tangoAmount = in.readString();
        // Nested parcelables are read with their own class's loader; a null written by
        // writeParcelable reads back as null.
        image = in.readParcelable(MediaData.class.getClassLoader());
        reward = in.readParcelable(ClaimedReward.class.getClassLoader());
    }

    public static final Creator<RewardClaim> CREATOR = new Creator<RewardClaim>() {
        @Override
        public RewardClaim createFromParcel(Parcel in) {
            return new RewardClaim(in);
        }

        @Override
        public RewardClaim[] newArray(int size) {
            return new RewardClaim[size];
        }
    };

    /**
     * Writes the sequence the Parcel constructor reads: ints and strings, three flag bytes (1 for
     * true, 0 for false), the amount string, then the image and the nested reward, each passed the
     * caller's flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(rewardId);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(displayText);
        dest.writeInt(points);
        dest.writeString(claimedDate);
        dest.writeString(redeemedDate);
        dest.writeString(redeemUrl);
        dest.writeByte((byte) (tango ? 1 : 0));
        dest.writeByte((byte) (giftCard ? 1 : 0));
        dest.writeByte((byte) (redeemed ? 1 : 0));
        dest.writeString(tangoAmount);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(reward, flags);
    }

    /**
     * 0 because the claim carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    /** The claim's own id; callers that pass it on as "extra_id" read it under this name. */
    public int getClaimId() {
        return id;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getPoints() {
        return points;
    }

    public String getClaimedDate() {
        return claimedDate;
    }

    public String getRedeemedDate() {
        return redeemedDate;
    }

    public String getRedeemUrl() {
        return redeemUrl;
    }

    public boolean isTango() {
        return tango;
    }

    public boolean isTangoReward() {
        return tango;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public String getTangoAmount() {
        return tangoAmount;
    }

    public MediaData getImage() {
        return image;
    }

    public ClaimedReward getReward() {
        return reward;
    }

    /**
     * The reward a claim was made for, as the claim detail shows it: type 0 rewards carry an image
     * whose width/height ratio is value.
     */
    public static class ClaimedReward implements Parcelable {

        @SerializedName("type")
        private int type;

        @SerializedName("imageUrl")
        private String imageUrl;

        /**
         * Read straight from JSON as a double; for a type 0 reward a value of 1.5 means a picture
         * half again as wide as it is tall.
         */
        @SerializedName("value")
        private double value;

        /**
         * Same ordering rule as the outer class: type, imageUrl, value, mirroring writeToParcel
         * below.
         */
        protected ClaimedReward(Parcel in) {
            type = in.readInt();
            imageUrl = in.readString();
            value = in.readDouble();
        }

        public static final Creator<ClaimedReward> CREATOR = new Creator<ClaimedReward>() {
            @Override
            public ClaimedReward createFromParcel(Parcel in) {
                return new ClaimedReward(in);
            }

            @Override
            public ClaimedReward[] newArray(int size) {
                return new ClaimedReward[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(imageUrl);
            dest.writeDouble(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public double getValue() {
            return value;
        }
    }
}
