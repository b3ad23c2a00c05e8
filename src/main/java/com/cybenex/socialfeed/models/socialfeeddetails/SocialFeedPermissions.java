/*
 * Carries the three permission flags Gson reads from a post's JSON and passes them through a
 * Parcel as one byte each. A flag missing from the JSON keeps its default of false, so an absent
 * permission denies that action.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What the current user may do with a post.
 */
public class SocialFeedPermissions implements Parcelable {

    @SerializedName("canLike")
    private boolean canLike;
    @SerializedName("canComment")
    private boolean canComment;
    @SerializedName("canViewComment")
    private boolean canViewComment;

    public SocialFeedPermissions() {
    }

    public boolean canLike() {
        return canLike;
    }

    public boolean canComment() {
        return canComment;
    }

    public boolean canViewComment() {
        return canViewComment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 in the order canLike, canComment, canViewComment. The Parcel
        // constructor reads them back in that order, so both must change together.
        dest.writeByte((byte) (canLike ? 1 : 0));
        dest.writeByte((byte) (canComment ? 1 : 0));
        dest.writeByte((byte) (canViewComment ? 1 : 0));
    }

    protected SocialFeedPermissions(Parcel in) {
        // Any nonzero byte counts as true.
        canLike = in.readByte() != 0;
        canComment = in.readByte() != 0;
        canViewComment = in.readByte() != 0;
    }

    public static final Creator<SocialFeedPermissions> CREATOR = new Creator<SocialFeedPermissions>() {
        @Override
        public SocialFeedPermissions createFromParcel(Parcel source) {
            return new SocialFeedPermissions(source);
        }

        @Override
        public SocialFeedPermissions[] newArray(int size) {
            return new SocialFeedPermissions[size];
        }
    };
}
