package com.cybenex.chat.new_models;

import com.google.gson.annotations.SerializedName;

/**
 * A chat room as the server reports it after creating (or finding) the room for a set of users.
 */
public class Room {

    @SerializedName("roomId")
    private String roomId;

    /**
     * Zero if the answer has no "userId", because Gson leaves an int field at its default.
     */
    @SerializedName("userId")
    private int userId;

    @SerializedName("roomType")
    private String roomType;

    @SerializedName("roomName")
    private String roomName;

    public String getRoomId() {
        return roomId;
    }

    /** The other member of a one-to-one room. */
    public int getUserId() {
        return userId;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomName() {
        return roomName;
    }
}
