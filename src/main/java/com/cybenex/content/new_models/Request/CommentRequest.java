package com.cybenex.content.new_models.Request;

import com.cybenex.content.new_models.MentionedUser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of a new comment. The text is set as setText() by the comment screen and as setComment()
 * by the wish screens: both fill the one "comment" key.
 */
public class CommentRequest {

    /**
     * Filled by either setText or setComment; whichever is called last wins.
     */
    @SerializedName("comment")
    @Expose
    private String comment;

    /**
     * Both flags stay false unless a caller sets them.
     */
    @SerializedName("edited")
    @Expose
    private boolean edited;

    @SerializedName("postedAsAdmin")
    @Expose
    private boolean postedAsAdmin;

    /**
     * Stays null unless setMentionedUsers is called.
     */
    @SerializedName("mentionedUsers")
    @Expose
    private ArrayList<MentionedUser> mentionedUsers;

    public void setText(String text) {
        this.comment = text;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setPostedAsAdmin(boolean postedAsAdmin) {
        this.postedAsAdmin = postedAsAdmin;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }
}
