/*
 * Carries a chat room's id, name, type and participant list from one screen to another as a
 * Parcelable. Setters fill it. writeToParcel and the Parcel constructor move the four fields in
 * one fixed order, and CREATOR rebuilds the object on the receiving side.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat room a media pick is made for: its id, name, type ("group" or a one-to-one type) and
 * participants, who can be @mentioned in captions.
 */
public class GroupDetails implements Parcelable {

    private String id;
    private String name;
    private String type;
    /**
     * Starts as an empty list, and the setter never stores null, so callers can iterate it without
     * a null check. The getter returns this same list, not a copy.
     */
    private ArrayList<UserData> participants = new ArrayList<>();

    public GroupDetails() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<UserData> getParticipants() { return participants; }
    public void setParticipants(List<UserData> participants) {
        // Copies the given list, so later changes to the caller's list do not reach this object. A
        // null argument becomes an empty list.
        this.participants = participants == null ? new ArrayList<UserData>() : new ArrayList<>(participants);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, name, type, then
     * participants. A change to one side has to be made at the same spot on the other.
     */
    protected GroupDetails(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        participants = in.createTypedArrayList(UserData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeTypedList(participants);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDetails> CREATOR = new Creator<GroupDetails>() {
        @Override
        public GroupDetails createFromParcel(Parcel in) {
            return new GroupDetails(in);
        }

        @Override
        public GroupDetails[] newArray(int size) {
            return new GroupDetails[size];
        }
    };
}
