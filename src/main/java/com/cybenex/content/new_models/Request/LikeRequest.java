package com.cybenex.content.new_models.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Body of a like/unlike call: like=true likes the item, false takes the like back. */
public class LikeRequest {

    @SerializedName("like")
    @Expose
    private boolean like;

    /**
     * Named setLiked, but it fills the like key.
     */
    public void setLiked(boolean like) {
        this.like = like;
    }
}
