/*
 * Parcelable, Gson-mapped option for sort or filter lists, holding an id, title, label, icon
 * resource or URL, and a selected flag. Gson creates it from JSON, and the three-argument
 * constructor creates it for options built in the app. It crosses between components as its whole
 * JSON text, written as one Parcel string and parsed back by a new Gson instance.
 */
package com.cybenex.dashboard.newmodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One sort or filter option shown in a sort list; the selected one is marked.
 */
public class Sort implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("label")
    private String label;

    /**
     * Has no SerializedName, yet a default Gson instance still includes it under the key
     * iconResId, so it survives parcelling along with the annotated fields.
     */
    private int iconResId;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("selected")
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /** Same as setIconResId (the name the post menu uses). */
    public void setIconRes(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Sort() {
    }

    /**
     * Option built in the app: label and iconUrl stay null and selected stays false until set.
     */
    public Sort(String title, int id, int iconResId) {
        this.title = title;
        this.id = id;
        this.iconResId = iconResId;
    }

    // Parcelled as its JSON form, so every serialized field travels with it.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one string is written per object, matching the single readString in
        // createFromParcel; changing either side alone breaks the round trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Sort> CREATOR = new Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Sort.class);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };

}
