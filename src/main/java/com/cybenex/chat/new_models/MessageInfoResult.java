/*
 * Wraps a server response that holds a list of users under data and error strings under errors,
 * both mapped by Gson. Both lists are parcelled in that same order.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.cybenex.network.processapi.Refreshable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageInfoResult implements Parcelable, Refreshable {

    @SerializedName("data")
    private ArrayList<UserData> data;

    @SerializedName("errors")
    private ArrayList<String> errors;

    public MessageInfoResult() {
    }

    public ArrayList<UserData> getData() {
        return data;
    }

    /**
     * There are no derived fields to recompute, so this does nothing.
     */
    @Override
    public void refresh() {

    }

    /**
     * Any error makes this false. With errors null, it is true only when data holds at least one
     * user. With an empty, non-null errors list, it is true even if data is null, because the
     * second clause is then met by errors alone.
     */
    public boolean isValid() {
        return (errors == null || errors.size() <= 0) &&
                (errors != null || getData() != null && !getData().isEmpty());

    }

    public static final Creator<MessageInfoResult> CREATOR = new Creator<MessageInfoResult>() {
        @Override
        public MessageInfoResult createFromParcel(Parcel in) {
            return new MessageInfoResult(in);
        }

        @Override
        public MessageInfoResult[] newArray(int size) {
            return new MessageInfoResult[size];
        }
    };

    /**
     * Reads data and then errors, matching the order in writeToParcel.
     */
    public MessageInfoResult(Parcel in) {
        data = in.createTypedArrayList(UserData.CREATOR);
        errors = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeStringList(errors);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
