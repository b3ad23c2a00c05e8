/*
 * Holds one user record that Gson fills from API JSON and that screens hand to each other as a
 * Parcelable. The getters fall back across related fields (id and userId, the chain of display
 * names, title and designation, profileId and id), so callers get a value whichever field an
 * endpoint filled. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them. The nested Permissions and RewardSettings objects travel behind a presence byte. The
 * transient flags carry list-screen state that Gson never fills.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user as the API sends it (author of a post, liker, profile, search result ...). Some endpoints
 * name the id "id" and others "userId"; getId() and getUserId() return whichever was sent. The
 * image has several names on screens (profile image, avatar ...): all of them are imageUrl.
 */
public class UserData implements Parcelable, Cloneable {

    /**
     * 0 stands for "not sent": getId, getUserId and getProfileId treat a zero here as absent and
     * look at the other id field.
     */
    @SerializedName("id")
    private int id;

    /**
     * Boxed so that a missing "userId" stays null rather than 0; writeValue/readValue in the
     * parcel code keep that null.
     */
    @SerializedName("userId")
    private Integer userId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("name")
    private String name;

    @SerializedName("preferredName")
    private String preferredName;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("userName")
    private String userName;

    @SerializedName("email")
    private String email;

    @SerializedName("designation")
    private String designation;

    @SerializedName("title")
    private String title;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("fullImageUrl")
    private String fullImageUrl;

    @SerializedName("profileUrl")
    private String profileUrl;

    @SerializedName("language")
    private String language;

    @SerializedName("points")
    private int points;

    @SerializedName("pointsValue")
    private String pointsValue;

    @SerializedName("anniversary")
    private int anniversary;

    @SerializedName("status")
    private int status;

    /** How a post's tagged user was mentioned (1: tagged, 0: an @mention in the text), as the server keeps it. */
    @SerializedName("mentionType")
    private int mentionType;

    @SerializedName("userType")
    private int userType;

    @SerializedName("roomId")
    private String roomId;

    @SerializedName("rewardUrl")
    private String rewardUrl;

    @SerializedName("handle")
    private String handle;

    @SerializedName("profileId")
    private int profileId;

    @SerializedName("admin")
    private boolean admin;

    @SerializedName("owner")
    private boolean owner;

    @SerializedName("flagged")
    private boolean flagged;

    /** The user's own referral code (shared from the refer-the-app screen); not parcelled. */
    @SerializedName("referralCode")
    private String referralCode;

    @SerializedName("attributes")
    private ArrayList<UserProfileAttribute> attributes;

    @SerializedName("permissions")
    private Permissions permissions;

    @SerializedName("rewardSettings")
    private RewardSettings rewardSettings;

    /** Local state of list screens: not sent by the API. */
    private transient boolean selected;
    /**
     * Gson skips transient fields, so all four are false right after parsing; of them only
     * selected is written to the parcel, so preselected, header and attributeLoadFailed come back
     * false from a parcel.
     */
    private transient boolean preselected;
    private transient boolean header;
    private transient boolean attributeLoadFailed;

    public UserData() {
    }


    /**
     * Prefers id, then userId, then 0. Example: JSON {"userId":42} leaves id at 0, so this returns
     * 42; {"id":7,"userId":42} returns 7.
     */
    public int getId() {
        return id != 0 ? id : (userId != null ? userId : 0);
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Never null: a null or zero userId falls back to the boxed id. Example: {"id":7} gives 7; an
     * empty record gives 0.
     */
    public Integer getUserId() {
        return userId != null && userId != 0 ? userId : Integer.valueOf(id);
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** "First Last"; "" when neither is known. */
    public String getFullName() {
        // Null parts become "" and the trim removes the joining space. Example: firstName "Ann",
        // lastName null gives "Ann " and then "Ann".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public String getName() {
        // An empty or null name falls back to getFullName, so the result may be "" but is not
        // null.
        return !TextUtils.isEmpty(name) ? name : getFullName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getDisplayName() {
        // Checks displayName first, then preferredName, then getName (name, then first and last
        // name). The first non-empty value wins.
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return !TextUtils.isEmpty(preferredName) ? preferredName : getName();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getTitle() {
        // When title is empty this returns designation as stored, which may itself be null.
        return !TextUtils.isEmpty(title) ? title : designation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProfileImage() {
        return imageUrl;
    }

    public String getProfileImageUrl() {
        return imageUrl;
    }

    public String getUserImage() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return imageUrl;
    }

    public String getDefaultImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imageUrl;
    }

    /** The large image, falling back to the normal one. */
    public String getFullImageUrl() {
        return !TextUtils.isEmpty(fullImageUrl) ? fullImageUrl : imageUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getLanguage() {
        return language;
    }

    public int getPoints() {
        return points;
    }

    public String getPointsValue() {
        return pointsValue;
    }

    /** Years since joining; 0 when there is no work anniversary. */
    public int getAnniversary() {
        return anniversary;
    }

    public int getAnniversaryYears() {
        return anniversary;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the same mentionType value as getMentionType.
     */
    public int getType() {
        return mentionType;
    }

    public int getUserType() {
        return userType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public String getHandle() {
        return handle;
    }

    public int getProfileId() {
        // A zero profileId falls back to getId, and so to userId after that.
        return profileId != 0 ? profileId : getId();
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public ArrayList<UserProfileAttribute> getAttributes() {
        return attributes;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public RewardSettings getRewardSettings() {
        return rewardSettings;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Also sets selected, so a preselected user starts out chosen. A later setSelected changes
     * only selected and leaves preselected as it was.
     */
    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
        this.selected = preselected;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isAttributeLoadFailed() {
        return attributeLoadFailed;
    }

    public int getMentionType() {
        return mentionType;
    }

    public void setMentionType(int mentionType) {
        this.mentionType = mentionType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** What the user may post. */
    public static class Permissions {
        @SerializedName("posts")
        private boolean postsAllowed;
        @SerializedName("recognition")
        private boolean recognitionAllowed;
        @SerializedName("content")
        private boolean contentAllowed;

        public boolean isPostsAllowed() {
            return postsAllowed;
        }

        public boolean isRecognitionAllowed() {
            return recognitionAllowed;
        }

        public boolean isContentAllowed() {
            return contentAllowed;
        }

        /** Allowed to post anything at all. */
        public boolean isAllowed() {
            return postsAllowed || recognitionAllowed || contentAllowed;
        }
    }

    /** Which reward features the user's hub offers. */
    public static class RewardSettings {
        @SerializedName("pointsEnabled")
        private boolean pointsEnabled;
        @SerializedName("pointsValueEnabled")
        private boolean pointsValueEnabled;
        @SerializedName("torbeFenEnabled")
        private boolean torbeFenEnabled;
        @SerializedName("tangoRewardsEnabled")
        private boolean tangoRewardsEnabled;
        @SerializedName("hubRewardsEnabled")
        private boolean hubRewardsEnabled;

        public boolean isPointsEnabled() {
            return pointsEnabled;
        }

        public boolean isPointsValueEnabled() {
            return pointsValueEnabled;
        }

        public boolean isTorbeFenEnabled() {
            return torbeFenEnabled;
        }

        public boolean isTangoRewardsEnabled() {
            return tangoRewardsEnabled;
        }

        public boolean isHubRewardsEnabled() {
            return hubRewardsEnabled;
        }
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. A field added to one and not
     * the other, or out of place, shifts every later read onto the wrong bytes.
     */
    protected UserData(Parcel in) {
        id = in.readInt();
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        firstName = in.readString();
        lastName = in.readString();
        name = in.readString();
        preferredName = in.readString();
        displayName = in.readString();
        userName = in.readString();
        email = in.readString();
        designation = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        fullImageUrl = in.readString();
        profileUrl = in.readString();
        language = in.readString();
        points = in.readInt();
        pointsValue = in.readString();
        anniversary = in.readInt();
        status = in.readInt();
        mentionType = in.readInt();
        userType = in.readInt();
        roomId = in.readString();
        rewardUrl = in.readString();
        handle = in.readString();
        profileId = in.readInt();
        admin = in.readByte() != 0;
        owner = in.readByte() != 0;
        flagged = in.readByte() != 0;
        // Pairs with writeTypedList, so a null attributes list comes back null and an empty one
        // comes back empty.
        attributes = in.createTypedArrayList(UserProfileAttribute.CREATOR);
        // Reads the presence byte that writeToParcel puts before the three permission flags. The
        // flags are read only when that byte is 1, so a null Permissions stays null.
        if (in.readByte() != 0) {
            permissions = new Permissions();
            permissions.postsAllowed = in.readByte() != 0;
            permissions.recognitionAllowed = in.readByte() != 0;
            permissions.contentAllowed = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            rewardSettings = new RewardSettings();
            rewardSettings.pointsEnabled = in.readByte() != 0;
            rewardSettings.pointsValueEnabled = in.readByte() != 0;
            rewardSettings.torbeFenEnabled = in.readByte() != 0;
            rewardSettings.tangoRewardsEnabled = in.readByte() != 0;
            rewardSettings.hubRewardsEnabled = in.readByte() != 0;
        }
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract with UserData(Parcel). Booleans go as single bytes of 0
        // or 1.
        dest.writeInt(id);
        dest.writeValue(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(name);
        dest.writeString(preferredName);
        dest.writeString(displayName);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(designation);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(fullImageUrl);
        dest.writeString(profileUrl);
        dest.writeString(language);
        dest.writeInt(points);
        dest.writeString(pointsValue);
        dest.writeInt(anniversary);
        dest.writeInt(status);
        dest.writeInt(mentionType);
        dest.writeInt(userType);
        dest.writeString(roomId);
        dest.writeString(rewardUrl);
        dest.writeString(handle);
        dest.writeInt(profileId);
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (owner ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeTypedList(attributes);
        // Example: with permissions null this writes a single 0 and no flag bytes, and the reader
        // then skips straight to the rewardSettings presence byte.
        dest.writeByte((byte) (permissions != null ? 1 : 0));
        if (permissions != null) {
            dest.writeByte((byte) (permissions.postsAllowed ? 1 : 0));
            dest.writeByte((byte) (permissions.recognitionAllowed ? 1 : 0));
            dest.writeByte((byte) (permissions.contentAllowed ? 1 : 0));
        }
        dest.writeByte((byte) (rewardSettings != null ? 1 : 0));
        if (rewardSettings != null) {
            dest.writeByte((byte) (rewardSettings.pointsEnabled ? 1 : 0));
            dest.writeByte((byte) (rewardSettings.pointsValueEnabled ? 1 : 0));
            dest.writeByte((byte) (rewardSettings.torbeFenEnabled ? 1 : 0));
            dest.writeByte((byte) (rewardSettings.tangoRewardsEnabled ? 1 : 0));
            dest.writeByte((byte) (rewardSettings.hubRewardsEnabled ? 1 : 0));
        }
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /** A shallow copy (the recognized-users row shows copies of the first users). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies each field's value. The attributes list, permissions and
        // rewardSettings are therefore the same objects in the copy, and changes to them show in
        // both.
        return super.clone();
    }
}
