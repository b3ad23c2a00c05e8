/*
 * Holds submission policy flags parsed from JSON. InteractionDetailsModel reads
 * isAnonymousSubmission to set anonymousSubmissionVisibility. Both flags are written to the parcel
 * as 1/0 bytes in a fixed order.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Submission implements Parcelable
{

    @SerializedName("anonymousSubmission")
    private boolean anonymousSubmission;
    @SerializedName("canManagerSubmitForReportees")
    private boolean canManagerSubmitForReportees;


    /**
     * Both flags start false when the object is built this way rather than by Gson or from a
     * Parcel.
     */
    public Submission() {
    }

    /**
     * Reads anonymousSubmission before canManagerSubmitForReportees, the same order writeToParcel
     * writes them.
     */
    public Submission(Parcel in) {
        anonymousSubmission = in.readByte() != 0;
        canManagerSubmitForReportees = in.readByte() != 0;
    }

    public static final Creator<Submission> CREATOR = new Creator<Submission>() {
        @Override
        public Submission createFromParcel(Parcel in) {
            return new Submission(in);
        }

        @Override
        public Submission[] newArray(int size) {
            return new Submission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAnonymousSubmission() {
        return anonymousSubmission;
    }

    public boolean isCanManagerSubmitForReportees() {
        return canManagerSubmitForReportees;
    }

    public void setCanManagerSubmitForReportees(boolean canManagerSubmitForReportees) {
        this.canManagerSubmitForReportees = canManagerSubmitForReportees;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (anonymousSubmission ? 1 : 0));
        dest.writeByte((byte) (canManagerSubmitForReportees ? 1 : 0));
    }
}
