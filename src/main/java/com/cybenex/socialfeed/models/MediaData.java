package com.cybenex.socialfeed.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One media item (image, gif or video) of a post, content item or profile. Local files picked for
 * upload keep their device path in url until they are uploaded.
 */
public class MediaData implements Parcelable {

    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("mediaUrl")
    private String mediaUrl;
    @SerializedName("listingUrl")
    private String listingUrl;
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("isVideo")
    private boolean video;
    @SerializedName("duration")
    private int duration;
    /** 0 image, 1 image picked from the device, 2 video, 3 gif. */
    @SerializedName("mediaType")
    private int mediaType;
    /**
     * Null when the server sends no ratio.
     */
    @SerializedName("aspectRatio")
    private Double aspectRatio;
    /** 0 when the media is ready on the server. */
    @SerializedName("status")
    private int status;
    @SerializedName("name")
    private String name;

    /**
     * Used by Gson and for media picked on the device.
     */
    public MediaData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getListingUrl() {
        return listingUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /** Where the video plays from: its video url, which is a local path before upload. */
    public String getVideoPath() {
        return videoUrl;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The media type under the name the viewers' callers use (1 = image picked from the device). */
    public void setType(int type) {
        // Writes the same field as setMediaType.
        this.mediaType = type;
    }

    /** A picked local file: its device path is kept in url until it is uploaded. */
    public void setPath(String path) {
        // Overwrites any server url, because url holds both.
        this.url = path;
    }

    /** Title of the media (shown with it, e.g. a survey's name). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getAspectRatio() {
        return aspectRatio;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor. Add, remove or move fields in
        // both places together.
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(mediaUrl);
        dest.writeString(listingUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        // The boolean goes over as a byte: 1 for true, 0 for false.
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeInt(duration);
        dest.writeInt(mediaType);
        // writeValue records the type, so a null ratio round-trips as null.
        dest.writeValue(aspectRatio);
        dest.writeInt(status);
        dest.writeString(name);
    }

    protected MediaData(Parcel in) {
        id = in.readInt();
        url = in.readString();
        mediaUrl = in.readString();
        listingUrl = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        video = in.readByte() != 0;
        duration = in.readInt();
        mediaType = in.readInt();
        // Reads back what writeValue wrote, including null.
        aspectRatio = (Double) in.readValue(Double.class.getClassLoader());
        status = in.readInt();
        name = in.readString();
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
