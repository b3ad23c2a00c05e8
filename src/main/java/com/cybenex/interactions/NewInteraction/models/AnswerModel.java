/*
 * Holds one answer's id and title as parsed by Gson, and passes them between screens as a
 * Parcelable.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One answer choice of a survey question (also used for the submitted and the correct answers of
 * a scored question).
 */
public class AnswerModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * Reads id then title, the same order writeToParcel writes them; changing one side alone makes
     * the other misread the parcel.
     */
    protected AnswerModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    /**
     * Parcel and createTypedArrayList rebuild answers through this CREATOR.
     */
    public static final Creator<AnswerModel> CREATOR = new Creator<AnswerModel>() {
        @Override
        public AnswerModel createFromParcel(Parcel in) {
            return new AnswerModel(in);
        }

        @Override
        public AnswerModel[] newArray(int size) {
            return new AnswerModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
