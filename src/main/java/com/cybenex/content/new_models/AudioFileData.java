/*
 * Gson fills the single url field from JSON, and the Parcelable methods let the object travel in
 * intents and bundles as that one string.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** An audio file attached to a survey question: where it is played from. */
public class AudioFileData implements Parcelable {

    @SerializedName("url")
    @Expose
    private String url;

    public AudioFileData() {
    }

    protected AudioFileData(Parcel in) {
        // Reads the one string that writeToParcel writes; a field added later must be read and
        // written in the same order.
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
    }

    public static final Creator<AudioFileData> CREATOR = new Creator<AudioFileData>() {
        @Override
        public AudioFileData createFromParcel(Parcel in) {
            return new AudioFileData(in);
        }

        @Override
        public AudioFileData[] newArray(int size) {
            return new AudioFileData[size];
        }
    };
}
