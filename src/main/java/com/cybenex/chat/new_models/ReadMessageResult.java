/*
 * Wraps one ReadMessage under data and a list of error strings under errors, both mapped by Gson.
 * The nested object is parcelled before the list.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReadMessageResult implements Parcelable {

    @SerializedName("data")
    private ReadMessage data;

    @SerializedName("errors")
    private ArrayList<String> errors;

    public ReadMessageResult() {
    }

    public ReadMessage getData() {
        return data;
    }

    /**
     * Only errors is checked, so a response with no errors counts as success even when data is
     * null.
     */
    public boolean isSuccess() {
        return (errors == null || errors.size() <= 0);
    }

    public static final Parcelable.Creator<ReadMessageResult> CREATOR = new Parcelable.Creator<ReadMessageResult>() {
        @Override
        public ReadMessageResult createFromParcel(Parcel in) {
            return new ReadMessageResult(in);
        }

        @Override
        public ReadMessageResult[] newArray(int size) {
            return new ReadMessageResult[size];
        }
    };

    public ReadMessageResult(Parcel in) {
        // ReadMessage's class loader is needed to rebuild the nested Parcelable. A null data
        // written by writeParcelable reads back as null.
        data = in.readParcelable(ReadMessage.class.getClassLoader());
        errors = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeStringList(errors);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
