/*
 * Holds a feed video's fields as Gson fills them from JSON and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must use the same order:
 * url, videoId, thumbnailUrl, then a presence byte followed by the aspect ratio only when it is
 * set.
 */
package com.cybenex.socialfeed.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A video attached to a feed item: where it plays from (read as getUrl() or getVideoUrl()), the
 * id of a hosted video when it has one, its still image and its aspect ratio (width / height).
 */
public class FeedVideoItem implements Parcelable {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("videoId")
    @Expose
    private String videoId;

    @SerializedName("thumbnailUrl")
    @Expose
    private String thumbnailUrl;

    @SerializedName("aspectRatio")
    @Expose
    private Double aspectRatio;

    public FeedVideoItem() {
    }

    protected FeedVideoItem(Parcel in) {
        url = in.readString();
        videoId = in.readString();
        thumbnailUrl = in.readString();
        // A 0 byte means the ratio was null and no double follows. A 1 means a double follows, as
        // writeToParcel wrote it.
        aspectRatio = in.readByte() == 0 ? null : in.readDouble();
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(videoId);
        parcel.writeString(thumbnailUrl);
        // A Parcel cannot hold a null double, so a flag byte records whether a value follows. The
        // reader must check the same flag before reading, or every later read would shift.
        if (aspectRatio == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(aspectRatio);
        }
    }

    public static final Creator<FeedVideoItem> CREATOR = new Creator<FeedVideoItem>() {
        @Override
        public FeedVideoItem createFromParcel(Parcel in) {
            return new FeedVideoItem(in);
        }

        @Override
        public FeedVideoItem[] newArray(int size) {
            return new FeedVideoItem[size];
        }
    };
}
