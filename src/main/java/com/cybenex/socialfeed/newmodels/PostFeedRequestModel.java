/*
 * Collects the fields of a create or edit post request through setters only, and Gson writes them
 * under the JSON names shown. The class has no getters, so it is only built and serialized.
 */
package com.cybenex.socialfeed.newmodels;

import com.cybenex.content.new_models.MentionedUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of the create and edit post requests. urlPreview holds the preview as a JSON string.
 */
public class PostFeedRequestModel {

    @SerializedName("rawText")
    private String rawText;
    @SerializedName("postText")
    private String postText;
    @SerializedName("langCode")
    private String languageCode;
    @SerializedName("mediaIds")
    private ArrayList<Integer> mediaIds;
    @SerializedName("mentionedUsers")
    private ArrayList<MentionedUser> mentionedUsers;
    @SerializedName("channelId")
    private Integer channelId;
    @SerializedName("urlPreview")
    private String urlPreview;

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    /**
     * The int is boxed into an Integer field, so a request that never calls this leaves channelId
     * null rather than 0.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setUrlPreview(String urlPreview) {
        this.urlPreview = urlPreview;
    }
}
