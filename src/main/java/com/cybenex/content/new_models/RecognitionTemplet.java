/*
 * Gson fills these fields from JSON, and the same object also passes between screens as a
 * Parcelable. The parcel constructor and writeToParcel must keep one field order, because a Parcel
 * is read back strictly in the order it was written. The selected flag travels in the parcel so a
 * pick survives the trip, while having no JSON key of its own.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.rewards.new_models.Reward;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recognition type (template): its title, description and caption, its image (read as
 * getImageUrl() or getUrl()) and small icon, the points and reward it grants and the reward kind
 * (type 2 = points only). selected is the picker's own state.
 */
public class RecognitionTemplet implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("caption")
    @Expose
    private String caption;

    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    @SerializedName("points")
    @Expose
    private int points;

    @SerializedName("customRewardTitle")
    @Expose
    private String customRewardTitle;

    @SerializedName("reward")
    @Expose
    private Reward reward;

    private boolean selected;

    public RecognitionTemplet() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it; reward is not read, so it
     * stays null on a template rebuilt here.
     */
    protected RecognitionTemplet(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        description = in.readString();
        caption = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        points = in.readInt();
        customRewardTitle = in.readString();
        // The boolean comes back from the single byte written for it, with 1 meaning true and 0
        // false.
        selected = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPoints() {
        return points;
    }

    public String getCustomRewardTitle() {
        return customRewardTitle;
    }

    public Reward getReward() {
        return reward;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The reward is not parcelled; a parcelled template shows its points only. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Adding a field means writing it here and reading it in the parcel constructor at the
        // same position; a shift would misread every later field.
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(caption);
        parcel.writeString(imageUrl);
        parcel.writeString(iconUrl);
        parcel.writeInt(points);
        parcel.writeString(customRewardTitle);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Lets Android rebuild templates, and arrays of them, from a Parcel through the parcel
     * constructor.
     */
    public static final Creator<RecognitionTemplet> CREATOR = new Creator<RecognitionTemplet>() {
        @Override
        public RecognitionTemplet createFromParcel(Parcel in) {
            return new RecognitionTemplet(in);
        }

        @Override
        public RecognitionTemplet[] newArray(int size) {
            return new RecognitionTemplet[size];
        }
    };
}
