/*
 * Gson fills the five preview fields from JSON, and the Parcel methods pass them as five strings
 * in the order title, description, image, url, canonicalUrl. Parcel strings carry no names, so
 * reading and writing must keep that order.
 */
package com.cybenex.socialfeed.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Link preview of a URL (reply of social/posts/link-preview, also carried by chat messages).
 * The preview image is sent as "image"; getImageUrl reads the same value.
 */
public class UrlPreview implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("canonicalUrl")
    private String canonicalUrl;

    /**
     * Gson uses this constructor, so any field absent from the JSON stays null.
     */
    public UrlPreview() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because Parcel.writeString records a null and
        // readString returns it.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(canonicalUrl);
    }

    protected UrlPreview(Parcel in) {
        title = in.readString();
        description = in.readString();
        image = in.readString();
        url = in.readString();
        canonicalUrl = in.readString();
    }

    public static final Creator<UrlPreview> CREATOR = new Creator<UrlPreview>() {
        @Override
        public UrlPreview createFromParcel(Parcel source) {
            return new UrlPreview(source);
        }

        @Override
        public UrlPreview[] newArray(int size) {
            return new UrlPreview[size];
        }
    };
}
