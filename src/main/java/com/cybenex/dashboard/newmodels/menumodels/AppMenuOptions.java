package com.cybenex.dashboard.newmodels.menumodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Extra options of a menu entry (type 4: a social channel list).
 */
public class AppMenuOptions implements Parcelable {

    @SerializedName("type")
    private Integer type;

    public Integer getType() {
        return type;
    }

    // Parcelled as its JSON form, so every serialized field travels with it.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AppMenuOptions> CREATOR = new Creator<AppMenuOptions>() {
        @Override
        public AppMenuOptions createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AppMenuOptions.class);
        }

        @Override
        public AppMenuOptions[] newArray(int size) {
            return new AppMenuOptions[size];
        }
    };

}
