package com.cybenex.socialfeed.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An image attached to a feed item (content, featured card, channel): its address, its aspect
 * ratio (width / height, null when unknown) for sizing the view before the picture loads, and its
 * media type (0 = a video's still, so a play icon is shown over it).
 */
public class FeedImageItem implements Parcelable {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("aspectRatio")
    @Expose
    private Double aspectRatio;

    /**
     * Stays -1 when the JSON has no type, because Gson builds this class through its no-argument
     * constructor.
     */
    @SerializedName("type")
    @Expose
    private int type = -1;

    public FeedImageItem() {
    }

    protected FeedImageItem(Parcel in) {
        url = in.readString();
        // A presence byte comes before the double; 0 means no ratio was written.
        aspectRatio = in.readByte() == 0 ? null : in.readDouble();
        type = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Same value as getUrl.
     */
    public String getImageUrl() {
        return url;
    }

    public Double getAspectRatio() {
        return aspectRatio;
    }

    public int getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public int getMediaType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        // The field order must match the Parcel constructor exactly; any change has to be made in
        // both places.
        if (aspectRatio == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(aspectRatio);
        }
        parcel.writeInt(type);
    }

    public static final Creator<FeedImageItem> CREATOR = new Creator<FeedImageItem>() {
        @Override
        public FeedImageItem createFromParcel(Parcel in) {
            return new FeedImageItem(in);
        }

        @Override
        public FeedImageItem[] newArray(int size) {
            return new FeedImageItem[size];
        }
    };
}
