/*
 * Holds one submitted response: who submitted it, the questions with their answers, and the
 * submission time as a string. The draft flag does not come from JSON. The Parcel constructor and
 * writeToParcel handle submitter, questions, time and draft in the same order.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;

public class SubmissionModel  implements Parcelable
{
    @SerializedName("submittedBy")
    private UserData submittedBy;

    @SerializedName("questions")
    private ArrayList<QuestionModel> questions;

    @SerializedName("submittedOn")
    private String submittedOn;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public and unannotated, so it starts false unless code sets it. Only this field is written
     * to the parcel as a byte.
     */
    public boolean draft=false;

    /**
     * The read order must match writeToParcel. A null questions list comes back null, and a null
     * submitter is allowed by readParcelable.
     */
    public SubmissionModel(Parcel in) {
        submittedBy = in.readParcelable(UserData.class.getClassLoader());
        questions = in.createTypedArrayList(QuestionModel.CREATOR);
        submittedOn = in.readString();
        draft = in.readByte() != 0;
    }

    public static final Creator<SubmissionModel> CREATOR = new Creator<SubmissionModel>() {
        @Override
        public SubmissionModel createFromParcel(Parcel in) {
            return new SubmissionModel(in);
        }

        @Override
        public SubmissionModel[] newArray(int size) {
            return new SubmissionModel[size];
        }
    };

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public UserData getSubmittedBy() {
        return submittedBy;
    }

    public String getSubmittedOn() {
        return submittedOn;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(submittedBy, flags);
        dest.writeTypedList(questions);
        dest.writeString(submittedOn);
        dest.writeByte((byte) (draft ? 1 : 0));
    }
}
