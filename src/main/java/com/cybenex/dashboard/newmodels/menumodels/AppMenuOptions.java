package com.cybenex.dashboard.newmodels.menumodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Extra options of a menu entry (type 4: a social channel list).
 */
public class AppMenuOptions implements Parcelable {

    /**
     * Boxed, so null when absent rather than 0.
     */
    @SerializedName("type")
    private Integer type;

    public Integer getType() {
        return type;
    }

    /** For type 5: the ids of the user groups whose posts the feed shows. */
    @SerializedName("groups")
    private java.util.ArrayList<Integer> groups;

    public java.util.ArrayList<Integer> getGroups() {
        return groups;
    }

    /** The group ids as the comma-separated "userGroupIds" query value. */
    public String getGroupIds() {
        // Example: groups [3, 7] gives "3,7". A null or empty list gives "".
        return groups != null ? android.text.TextUtils.join(",", groups) : "";
    }

    // Parcelled as its JSON form, so every serialized field travels with it.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, groups included, crosses the parcel as one JSON string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AppMenuOptions> CREATOR = new Creator<AppMenuOptions>() {
        @Override
        public AppMenuOptions createFromParcel(Parcel in) {
            // Reading back yields a new object built from that string.
            return new Gson().fromJson(in.readString(), AppMenuOptions.class);
        }

        @Override
        public AppMenuOptions[] newArray(int size) {
            return new AppMenuOptions[size];
        }
    };

}
