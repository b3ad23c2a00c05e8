package com.cybenex.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The social channels of a menu entry: the menu id they hang under and the channels.
 */
public class SocialChannelDataModel {

    @SerializedName("menuId")
    private int menuId;

    /**
     * Null when the response has no channels key.
     */
    @SerializedName("channels")
    private ArrayList<SocialChannelModel> channels;

    public int getMenuId() {
        return menuId;
    }

    public ArrayList<SocialChannelModel> getChannels() {
        return channels;
    }
}
