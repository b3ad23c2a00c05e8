package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What a survey gives for taking it: type 1 is a Tango gift card worth amount, types 2 and 3 are
 * other rewards; points are shown when the survey's points are visible.
 */
public class Incentives implements Parcelable {

    /** Incentive types as the server numbers them. */
    public enum IncentiveType {
        /**
         * Only type 1 has a constant. Other types are compared as plain ints against getType().
         */
        TANGO_REWARD(1);

        private final int value;

        IncentiveType(int value) {
            this.value = value;
        }

        /**
         * Compare with getType(). For example, TANGO_REWARD.getValue() == 1.
         */
        public int getValue() {
            return value;
        }
    }

    @SerializedName("type")
    private int type;

    /**
     * A double, so fractional amounts such as 12.5 are kept.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("points")
    private int points;

    /**
     * The order type, amount, points must match writeToParcel.
     */
    protected Incentives(Parcel in) {
        type = in.readInt();
        amount = in.readDouble();
        points = in.readInt();
    }

    public static final Creator<Incentives> CREATOR = new Creator<Incentives>() {
        @Override
        public Incentives createFromParcel(Parcel in) {
            return new Incentives(in);
        }

        @Override
        public Incentives[] newArray(int size) {
            return new Incentives[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(amount);
        dest.writeInt(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public int getPoints() {
        return points;
    }
}
