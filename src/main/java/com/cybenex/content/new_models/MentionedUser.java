package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user mentioned in a comment, post or chat message. The text carries the mention as the user
 * id, so getId() and getUserId() are the same value: the id the mention is keyed by. mentionType
 * is 0 for an inline @mention and 1 for a tagged user; startIndex is the mention's offset in the
 * text.
 */
public class MentionedUser implements Parcelable {

    @SerializedName("userId")
    @Expose
    private int userId;

    @SerializedName("uuid")
    @Expose
    private String uuid;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("picture")
    @Expose
    private String picture;

    @SerializedName("mentionType")
    @Expose
    private int mentionType;

    @SerializedName("startIndex")
    @Expose
    private int startIndex;

    /**
     * Empty constructor used when Gson builds the object.
     */
    public MentionedUser() {
    }

    /**
     * The seven fields are read in exactly the order writeToParcel writes them.
     */
    protected MentionedUser(Parcel in) {
        userId = in.readInt();
        uuid = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        picture = in.readString();
        mentionType = in.readInt();
        startIndex = in.readInt();
    }

    public int getId() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** First and last name joined by a space; either part may be missing. */
    public String getName() {
        String first = firstName != null ? firstName : "";
        String last = lastName != null ? lastName : "";
        // Missing parts become empty before the trim. For example, "Ann" and null give "Ann", and
        // both null give "".
        return (first + " " + last).trim();
    }

    public String getPicture() {
        return picture;
    }

    public void setMentionType(int mentionType) {
        this.mentionType = mentionType;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MentionedUser)) return false;
        MentionedUser other = (MentionedUser) o;
        // Only userId and mentionType decide equality. Names, picture and startIndex are ignored,
        // so the same user mentioned inline twice at different offsets counts as one in a set.
        return userId == other.userId && mentionType == other.mentionType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals to stay consistent with it. For example, userId 12
        // with mentionType 1 gives 31 × 12 + 1 = 373.
        return 31 * userId + mentionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(userId);
        parcel.writeString(uuid);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(picture);
        parcel.writeInt(mentionType);
        parcel.writeInt(startIndex);
    }

    public static final Creator<MentionedUser> CREATOR = new Creator<MentionedUser>() {
        @Override
        public MentionedUser createFromParcel(Parcel in) {
            return new MentionedUser(in);
        }

        @Override
        public MentionedUser[] newArray(int size) {
            return new MentionedUser[size];
        }
    };
}
