/*
 * Carries a list of message ids mapped from the JSON key messageIds and passes it between
 * components as a Parcel.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageId implements Parcelable {

    @SerializedName("messageIds")
    private ArrayList<String> messageIds;

    /**
     * Returns the held list itself, so changes made by the caller also appear in this object.
     */
    public ArrayList<String> getMessageIds() {
        return messageIds;
    }

    public static final Parcelable.Creator<MessageId> CREATOR = new Parcelable.Creator<MessageId>() {
        @Override
        public MessageId createFromParcel(Parcel in) {
            return new MessageId(in);
        }

        @Override
        public MessageId[] newArray(int size) {
            return new MessageId[size];
        }
    };

    /**
     * Reads the list that writeStringList wrote, and a null list written there comes back as null.
     */
    public MessageId(Parcel in) {
        messageIds = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(messageIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
