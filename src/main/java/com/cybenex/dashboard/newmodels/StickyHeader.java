/*
 * Parcelable description of a list header row: title, Android visibility codes for the row, its
 * icon and its divider, an icon resource, background colour, header type, filter text and index.
 * Only title has a SerializedName, but a default Gson instance maps every non-transient field by
 * its name. That JSON string is what writeToParcel stores and createFromParcel parses back.
 */
package com.cybenex.dashboard.newmodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Header row placed above a list (for example "Post newest" above the feed).
 * A visibility of 0 (View.VISIBLE) shows it.
 */
public class StickyHeader implements Parcelable {

    @SerializedName("title")
    private String title;

    private int visibility;

    /**
     * Defaults to 0 like visibility, so a new header's icon and divider count as visible until
     * they are set to another View constant.
     */
    private int iconVisibility;

    private int dividerVisibility;

    private int iconRes;

    private int backgroundColor;

    /**
     * headerType and filterText have no setters, so they only get values from JSON, which includes
     * JSON read back from a Parcel.
     */
    private int headerType;

    private String filterText;

    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getIconVisibility() {
        return iconVisibility;
    }

    public void setIconVisibility(int iconVisibility) {
        this.iconVisibility = iconVisibility;
    }

    public int getDividerVisibility() {
        return dividerVisibility;
    }

    public void setDividerVisibility(int dividerVisibility) {
        this.dividerVisibility = dividerVisibility;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getHeaderType() {
        return headerType;
    }

    public String getFilterText() {
        return filterText;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // Parcelled as its JSON form, so every serialized field travels with it.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, which createFromParcel reads back with Gson; changing the
        // format on one side alone breaks the copy.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<StickyHeader> CREATOR = new Creator<StickyHeader>() {
        @Override
        public StickyHeader createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), StickyHeader.class);
        }

        @Override
        public StickyHeader[] newArray(int size) {
            return new StickyHeader[size];
        }
    };

}
