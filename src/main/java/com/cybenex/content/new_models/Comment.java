/*
 * Gson fills a comment from JSON. The parcel constructor and writeToParcel carry every field
 * except mentionedUsers between screens, in one fixed order. commentCount is a boxed Integer so it
 * can be absent, and the parcel marks its presence with a leading byte. flagged is the only field
 * with a setter, so screens can change it in place.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment on a content item. commentCount is the item's comment total returned with a newly
 * posted comment. The author is read as getUser() by the list rows and as getCommentedBy() by
 * the screens: both return the same commentedBy user.
 */
public class Comment implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("commentedBy")
    @Expose
    private UserData commentedBy;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("flagged")
    @Expose
    private boolean flagged;

    @SerializedName("commentCount")
    @Expose
    private Integer commentCount;

    /**
     * Stays an empty list rather than null when the JSON omits mentionedUsers or the comment comes
     * from a parcel.
     */
    @SerializedName("mentionedUsers")
    @Expose
    private List<MentionedUser> mentionedUsers = new ArrayList<>();

    public Comment() {
    }

    protected Comment(Parcel in) {
        id = in.readInt();
        comment = in.readString();
        commentedBy = in.readParcelable(UserData.class.getClassLoader());
        createdAt = in.readString();
        // flagged travels as one byte: 1 for true, 0 for false.
        flagged = in.readByte() != 0;
        // Mirrors writeToParcel: a 0 byte means no count, so null; a 1 byte is followed by the
        // count, e.g. a 1 then the int 12 gives 12.
        commentCount = in.readByte() == 0 ? null : in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public UserData getCommentedBy() {
        return commentedBy;
    }

    public UserData getUser() {
        return commentedBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public List<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Mentions are not parcelled: a comment passed between screens shows as plain text. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(comment);
        parcel.writeParcelable(commentedBy, flags);
        parcel.writeString(createdAt);
        parcel.writeByte((byte) (flagged ? 1 : 0));
        // A null count cannot go through writeInt, so a marker byte comes first and the int is
        // written only when present.
        if (commentCount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(commentCount);
        }
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
