package com.cybenex.settings.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of the edit-profile call (user/edit): the user, the ids of newly uploaded media (the
 * profile photo) and the attribute values.
 */
public class EditProfileRequestModel {

    @SerializedName("userId")
    private int userId;

    /**
     * Starts empty, so addMediaId needs no setup and a request with no upload sends an empty list.
     */
    @SerializedName("mediaIds")
    private ArrayList<String> mediaIds = new ArrayList<>();

    /**
     * Stays null until setAttributes is called.
     */
    @SerializedName("attributes")
    private ArrayList<EditProfileAttribute> attributes;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void addMediaId(String mediaId) {
        mediaIds.add(mediaId);
    }

    public void setAttributes(ArrayList<EditProfileAttribute> attributes) {
        this.attributes = attributes;
    }
}
