/*
 * Pairs a message id with an integer status, both mapped from JSON. Both are parcelled as a string
 * followed by an int.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageStatus implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("status")
    private int status;

    public static final Parcelable.Creator<MessageStatus> CREATOR = new Parcelable.Creator<MessageStatus>() {
        @Override
        public MessageStatus createFromParcel(Parcel in) {
            return new MessageStatus(in);
        }

        @Override
        public MessageStatus[] newArray(int size) {
            return new MessageStatus[size];
        }
    };

    /**
     * The order must match writeToParcel: the string first, then the int.
     */
    public MessageStatus(Parcel in) {
        messageId = in.readString();
        status = in.readInt();
    }

    public String getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeInt(status);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
