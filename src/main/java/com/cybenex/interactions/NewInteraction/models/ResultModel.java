/*
 * Carries a result payload: three flags for which result views apply, a pass flag, and the list of
 * questions. Gson fills it from the annotated keys. For parceling, the Parcel constructor and
 * writeToParcel handle the four booleans as 1/0 bytes and then the typed question list, in the
 * same order on both sides.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cybenex.network.processapi.Refreshable;

import java.util.ArrayList;

public class ResultModel implements Parcelable, Refreshable
{
    @SerializedName("consolidatedSubmissions")
    private boolean consolidatedSubmissions;

    @SerializedName("individualSubmissions")
    private boolean individualSubmissions;

    @SerializedName("showLeaderBoard")
    private boolean showLeaderBoard;

    @SerializedName("isPass")
    private boolean pass;

    /**
     * Gson reads this from the JSON key exactly as spelled in the annotation. Changing that string
     * changes which key fills the list.
     */
    @SerializedName("quesions")
    private ArrayList<QuestionModel> questions;

    /**
     * Reads the booleans in the order consolidated, individual, leaderboard, pass, then the
     * questions. This must match writeToParcel. A null list written there comes back null.
     */
    public ResultModel(Parcel in) {
        consolidatedSubmissions = in.readByte() != 0;
        individualSubmissions = in.readByte() != 0;
        showLeaderBoard = in.readByte() != 0;
        pass = in.readByte() != 0;
        questions = in.createTypedArrayList(QuestionModel.CREATOR);
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Android requires for Parcelable types.
     */
    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public boolean isConsolidatedSubmissions() {
        return consolidatedSubmissions;
    }

    public boolean isIndividualSubmissions() {
        return individualSubmissions;
    }

    public boolean isShowLeaderBoard() {
        return showLeaderBoard;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (consolidatedSubmissions ? 1 : 0));
        dest.writeByte((byte) (individualSubmissions ? 1 : 0));
        dest.writeByte((byte) (showLeaderBoard ? 1 : 0));
        dest.writeByte((byte) (pass ? 1 : 0));
        dest.writeTypedList(questions);
    }
}
