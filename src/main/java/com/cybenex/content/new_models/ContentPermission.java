/*
 * Gson fills six boolean flags from the server. The class exposes each flag through a read-only
 * accessor and carries all of them between screens as a Parcelable.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the current user may do with one content item, as sent by the server with the item.
 * viewLikesIfNotRecognized lets a user see the likes unless they are among the recognized users;
 * allowed gates flagging of type-4 items.
 */
public class ContentPermission implements Parcelable {

    /**
     * Every flag starts false, so a key missing from the JSON denies that action.
     */
    @SerializedName("canComment")
    @Expose
    private boolean canComment;

    @SerializedName("canLike")
    @Expose
    private boolean canLike;

    @SerializedName("canViewComment")
    @Expose
    private boolean canViewComment;

    @SerializedName("canViewLikes")
    @Expose
    private boolean canViewLikes;

    @SerializedName("canViewLikesIfNotRecognized")
    @Expose
    private boolean canViewLikesIfNotRecognized;

    @SerializedName("allowed")
    @Expose
    private boolean allowed;

    public ContentPermission() {
    }

    protected ContentPermission(Parcel in) {
        // The six flags are read in the order writeToParcel writes them, one byte each, with
        // nonzero meaning true. A flag added later must go at the same position in both methods,
        // or every flag after it shifts.
        canComment = in.readByte() != 0;
        canLike = in.readByte() != 0;
        canViewComment = in.readByte() != 0;
        canViewLikes = in.readByte() != 0;
        canViewLikesIfNotRecognized = in.readByte() != 0;
        allowed = in.readByte() != 0;
    }

    public boolean canComment() {
        return canComment;
    }

    public boolean canLike() {
        return canLike;
    }

    public boolean canViewComment() {
        return canViewComment;
    }

    public boolean canViewLikes() {
        return canViewLikes;
    }

    public boolean canViewLikesIfNotRecognized() {
        return canViewLikesIfNotRecognized;
    }

    public boolean isAllowed() {
        return allowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag becomes one byte, 1 or 0, so six bytes in all.
        parcel.writeByte((byte) (canComment ? 1 : 0));
        parcel.writeByte((byte) (canLike ? 1 : 0));
        parcel.writeByte((byte) (canViewComment ? 1 : 0));
        parcel.writeByte((byte) (canViewLikes ? 1 : 0));
        parcel.writeByte((byte) (canViewLikesIfNotRecognized ? 1 : 0));
        parcel.writeByte((byte) (allowed ? 1 : 0));
    }

    public static final Creator<ContentPermission> CREATOR = new Creator<ContentPermission>() {
        @Override
        public ContentPermission createFromParcel(Parcel in) {
            return new ContentPermission(in);
        }

        @Override
        public ContentPermission[] newArray(int size) {
            return new ContentPermission[size];
        }
    };
}
