/*
 * Gson body of one poll, built through setters, with one optional part per feed; a default Gson
 * instance leaves out every part still null, so the request carries only the feeds the caller set.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of unifiedfeed/poll: one part for each feed that wants to know about new items.
 */
public class PollRequest {

    @SerializedName("mileStone")
    private PollRequestMileStone mileStone;

    @SerializedName("recognition")
    private PollRequestRecognition recognition;

    @SerializedName("unifiedFeed")
    private PollRequestUnifiedFeed unifiedFeed;

    /**
     * Reuses the unified feed's shape, so content-feed state travels under the contentFeed key
     * with the same notificationId, lastSyncTime, lastPostId and sortId fields.
     */
    @SerializedName("contentFeed")
    private PollRequestUnifiedFeed contentFeed;

    @SerializedName("socialFeed")
    private PollRequestSocialFeed socialFeed;

    public void setMileStone(PollRequestMileStone mileStone) {
        this.mileStone = mileStone;
    }

    public void setRecognition(PollRequestRecognition recognition) {
        this.recognition = recognition;
    }

    public void setUnifiedFeed(PollRequestUnifiedFeed unifiedFeed) {
        this.unifiedFeed = unifiedFeed;
    }

    public void setContentFeed(PollRequestUnifiedFeed contentFeed) {
        this.contentFeed = contentFeed;
    }

    public void setSocialFeed(PollRequestSocialFeed socialFeed) {
        this.socialFeed = socialFeed;
    }

}
