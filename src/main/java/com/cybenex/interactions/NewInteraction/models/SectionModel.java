package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named group of questions parsed from JSON. InteractionDetailsModel.getAllQuestions
 * concatenates each section's list in order. The Parcel constructor and writeToParcel handle id,
 * name and questions in the same order.
 */
public class SectionModel implements Parcelable
{
    public static final Creator<SectionModel> CREATOR = new Creator<SectionModel>() {
        @Override
        public SectionModel createFromParcel(Parcel in) {
            return new SectionModel(in);
        }

        @Override
        public SectionModel[] newArray(int size) {
            return new SectionModel[size];
        }
    };

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("questions")
    private ArrayList<QuestionModel> questions;

    /**
     * The order matches writeToParcel. A null questions list comes back as null, which
     * getAllQuestions skips.
     */
    public SectionModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        questions = in.createTypedArrayList(QuestionModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(questions);
    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }
}
