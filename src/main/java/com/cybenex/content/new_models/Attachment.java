package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a content item: its id, the label shown in the attachment list, the server
 * path that Utilities turns into a download or preview url, and the full url when sent.
 */
public class Attachment implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("label")
    @Expose
    private String label;

    @SerializedName("path")
    @Expose
    private String path;

    /**
     * Null unless the server sends a full address; path is the usual source.
     */
    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Empty constructor used when Gson builds the object from JSON.
     */
    public Attachment() {
    }

    /**
     * Reads id, label, path and url in the order writeToParcel writes them. Changing one order
     * without the other shifts every field after it.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        label = in.readString();
        path = in.readString();
        url = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    /** Full address of the file when the server sends one (survey documents). */
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(label);
        parcel.writeString(path);
        parcel.writeString(url);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
