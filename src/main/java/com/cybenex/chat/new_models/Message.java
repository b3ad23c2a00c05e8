/*
 * One chat-list row, filled by Gson from the server's JSON through the @SerializedName keys, or
 * built by hand through its setters when a chat is opened. Several setters write a shared field
 * under another name, so the last call wins. equals and hashCode use only a subset of the fields,
 * so two rows count as equal when their room and last-message state match. The Parcelable code
 * passes every field, including status, in one fixed order, and sends sender as a JSON string made
 * with the shared Gson instance.
 */
package com.cybenex.chat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import api.GsonHolder;

/**
 * One conversation of the chat list (a room with its last message), also handed to ChatActivity
 * to open that room. roomType is "group" or "individual"; for a person the names and image are the
 * other member's, for a group groupName and the room image.
 */
public class Message implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("roomId")
    private String roomId;

    @SerializedName("roomType")
    private String roomType;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("userId")
    private int userId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("profileImage")
    private String profileImage;

    @SerializedName("lastMessage")
    private String lastMessage;

    /**
     * Read from the JSON key "isPlainText". There is no setter, so it gets a value only from Gson
     * parsing or from the Parcel constructor.
     */
    @SerializedName("isPlainText")
    private boolean plainText;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("lastSeen")
    private String lastSeen;

    @SerializedName("unreadCount")
    private int unreadCount;

    @SerializedName("sender")
    private UserData sender;

    private int status;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    /** Same value as getRoomType(): the list row asks for it under this name. */
    public String getChatType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    /** The room type under the name a chat opener uses ("individual" or "group"). */
    public void setMessageType(String messageType) {
        // Writes the same roomType field as setRoomType, so whichever of the two is called last
        // decides the type.
        this.roomType = messageType;
    }

    /** The other user's full name: kept as the user name and shown as the chat title. */
    public void setName(String name) {
        // Overwrites all three name fields. userName and firstName both get the full name, and
        // lastName is cleared so the name is not split across first and last name.
        this.userName = name;
        this.firstName = name;
        this.lastName = null;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.profileImage = avatarUrl;
    }

    /** The other user's presence status, as UserData carries it. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /** Avatar of the row: the person's picture or the group image. */
    public String getImageUrl() {
        return profileImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** Author of the last message. */
    public UserData getSender() {
        return sender;
    }

    public void setSender(UserData sender) {
        this.sender = sender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message other = (Message) o;
        // Compares only unreadCount, id, roomId, lastMessage, timestamp and lastSeen. A new last
        // message or a new unread count makes two rows unequal. A changed name, image, type,
        // sender or status alone leaves them equal.
        return unreadCount == other.unreadCount
                && Objects.equals(id, other.id)
                && Objects.equals(roomId, other.roomId)
                && Objects.equals(lastMessage, other.lastMessage)
                && Objects.equals(timestamp, other.timestamp)
                && Objects.equals(lastSeen, other.lastSeen);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so objects that are equal also have
        // equal hashes.
        return Objects.hash(id, roomId, lastMessage, timestamp, lastSeen, unreadCount);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means adding
     * it at the same position in both methods, or every later value is read into the wrong field.
     */
    protected Message(Parcel in) {
        id = in.readString();
        roomId = in.readString();
        roomType = in.readString();
        groupName = in.readString();
        userId = in.readInt();
        userName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        profileImage = in.readString();
        lastMessage = in.readString();
        // The boolean travels as one byte: 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        plainText = in.readByte() != 0;
        timestamp = in.readString();
        lastSeen = in.readString();
        unreadCount = in.readInt();
        // sender crosses the Parcel as a JSON string rather than as a Parcelable. A null string,
        // written for a missing sender, turns back into null here instead of being parsed.
        String senderJson = in.readString();
        sender = senderJson == null ? null : GsonHolder.getGson().fromJson(senderJson, UserData.class);
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roomId);
        dest.writeString(roomType);
        dest.writeString(groupName);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(profileImage);
        dest.writeString(lastMessage);
        dest.writeByte((byte) (plainText ? 1 : 0));
        dest.writeString(timestamp);
        dest.writeString(lastSeen);
        dest.writeInt(unreadCount);
        // Serializes sender with the shared Gson from GsonHolder. When there is no sender it still
        // writes a null string, so the slot stays and the read side stays in step with the
        // remaining fields.
        dest.writeString(sender == null ? null : GsonHolder.getGson().toJson(sender));
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
