/*
 * Holds a department parsed by Gson, plus a selection flag that Gson skips but the Parcel form
 * keeps, so a choice made on one screen survives being handed to another; the Parcel constructor
 * must read id, name and the selection byte in the same order that writeToParcel writes them.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A department of the organisation, offered as a filter; selected is local list state.
 */
public class Department implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Being transient, Gson neither reads nor writes it, so every freshly parsed department starts
     * unselected.
     */
    private transient boolean selected;

    public Department() {
    }

    protected Department(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte counts as selected; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    /** Parcelled with its selection, which a picker screen hands back. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
