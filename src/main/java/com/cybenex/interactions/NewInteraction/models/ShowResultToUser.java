/*
 * Holds two flags parsed from JSON that control which result views the user sees.
 * InteractionDetailsModel derives showResultVisibility and individualResultVisibility from them.
 * Each flag has two getters that return the same field, and it is written to the parcel as a 1/0
 * byte.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShowResultToUser implements Parcelable {

    @SerializedName("consolidatedSubmissions")
    private boolean consolidatedSubmissions;

    @SerializedName("individualSubmissions")
    private boolean individualSubmissions;

    /**
     * Reads consolidated first, then individual, the same order writeToParcel writes them.
     */
    public ShowResultToUser(Parcel in) {
        consolidatedSubmissions = in.readByte() != 0;
        individualSubmissions = in.readByte() != 0;
    }

    public static final Creator<ShowResultToUser> CREATOR = new Creator<ShowResultToUser>() {
        @Override
        public ShowResultToUser createFromParcel(Parcel in) {
            return new ShowResultToUser(in);
        }

        @Override
        public ShowResultToUser[] newArray(int size) {
            return new ShowResultToUser[size];
        }
    };

    public boolean isConsolidatedSubmissions() {
        return consolidatedSubmissions;
    }

    public boolean isIndividualSubmissions() {
        return individualSubmissions;
    }

    /** The summary (consolidated results) is shown to the user. */
    public boolean isSummaryVisible() {
        return consolidatedSubmissions;
    }

    /** The individual submissions are shown to the user. */
    public boolean isSubmissionVisible() {
        return individualSubmissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (consolidatedSubmissions ? 1 : 0));
        dest.writeByte((byte) (individualSubmissions ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
