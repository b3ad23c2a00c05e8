/*
 * Profile container holding the user's id, attribute list, image, language code and three points
 * totals, filled by Gson from the annotated keys. refresh walks the attributes to find the
 * first-name and last-name entries by name and passes their display text to the name setters.
 * Parceling writes and reads the same seven fields in the same order, delegating the attributes to
 * UserProfileAttribute's CREATOR.
 */
package com.cybenex.users.newmodels;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.models.MediaData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfileDetails implements Parcelable, Refreshable {

    @SerializedName("id")
    private int id;

    @SerializedName("attributes")
    private ArrayList<UserProfileAttribute> attributes;

    @SerializedName("image")
    private MediaData image;

    @SerializedName("langCode")
    private String langCode;

    @SerializedName("pointsEarned")
    private int pointsEarned;

    @SerializedName("pointsBalance")
    private int pointsBalance;

    @SerializedName("pointsRedeemed")
    private int pointsRedeemed;

    public void setFirstName(String firstName) {

    }

    public void setLastName(String lastName) {

    }

    /**
     * Matching ignores case, so "FirstName" and "FIRSTNAME" both match. The isEmpty check skips
     * null or empty names before equalsIgnoreCase runs. Both checks run on every attribute, and a
     * setter is called once per match, in list order.
     */
    @Override
    public void refresh() {
        if (attributes != null && !attributes.isEmpty()) {
            for (UserProfileAttribute attribute : attributes) {
                if (!TextUtils.isEmpty(attribute.getAttributeName()) && attribute.getAttributeName().equalsIgnoreCase("firstname")) {
                    setFirstName(attribute.getDisplayValue());
                }
                if (!TextUtils.isEmpty(attribute.getAttributeName()) && attribute.getAttributeName().equalsIgnoreCase("lastname")) {
                    setLastName(attribute.getDisplayValue());
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeTypedList(attributes);
        parcel.writeParcelable(image, i);
        parcel.writeString(langCode);
        parcel.writeInt(pointsEarned);
        parcel.writeInt(pointsBalance);
        parcel.writeInt(pointsRedeemed);
    }

    public static final Creator<UserProfileDetails> CREATOR = new Creator<UserProfileDetails>() {
        @Override
        public UserProfileDetails createFromParcel(Parcel in) {
            return new UserProfileDetails(in);
        }

        @Override
        public UserProfileDetails[] newArray(int size) {
            return new UserProfileDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public UserProfileDetails() {
    }

    /**
     * Field order mirrors writeToParcel; image needs MediaData's class loader to be recreated.
     */
    public UserProfileDetails(Parcel in) {
        id = in.readInt();
        attributes = in.createTypedArrayList(UserProfileAttribute.CREATOR);
        image = in.readParcelable(MediaData.class.getClassLoader());
        langCode = in.readString();
        pointsEarned = in.readInt();
        pointsBalance = in.readInt();
        pointsRedeemed = in.readInt();
    }
}
