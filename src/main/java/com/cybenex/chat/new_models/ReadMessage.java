/*
 * Holds a message id and an integer readBy, both public and both mapped from JSON. They are
 * parcelled with the int first and the string second.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReadMessage implements Parcelable {

    @SerializedName("readBy")
    public int readBy;

    @SerializedName("messageId")
    public String messageId;

    public static final Parcelable.Creator<ReadMessage> CREATOR = new Parcelable.Creator<ReadMessage>() {
        @Override
        public ReadMessage createFromParcel(Parcel in) {
            return new ReadMessage(in);
        }

        @Override
        public ReadMessage[] newArray(int size) {
            return new ReadMessage[size];
        }
    };

    /**
     * Reads readBy before messageId, the same order writeToParcel uses.
     */
    public ReadMessage(Parcel in) {
        readBy = in.readInt();
        messageId = in.readString();
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(readBy);
        dest.writeString(messageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
