/*
 * Holds whether a survey's leaderboard is on and which leaderboard it is, as parsed by Gson, and
 * passes both between screens as a Parcelable.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A survey's gamification settings: whether it has a leaderboard, and which one.
 */
public class Gamification implements Parcelable {

    @SerializedName("enabled")
    private boolean enabled;

    /**
     * A primitive int, so it reads 0 when the reply has no leaderboardId.
     */
    @SerializedName("leaderboardId")
    private int leaderboardId;

    protected Gamification(Parcel in) {
        // The boolean travels as one byte written as 1 or 0; any non-zero byte reads back as true,
        // and the read order must match writeToParcel.
        enabled = in.readByte() != 0;
        leaderboardId = in.readInt();
    }

    public static final Creator<Gamification> CREATOR = new Creator<Gamification>() {
        @Override
        public Gamification createFromParcel(Parcel in) {
            return new Gamification(in);
        }

        @Override
        public Gamification[] newArray(int size) {
            return new Gamification[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(leaderboardId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }
}
