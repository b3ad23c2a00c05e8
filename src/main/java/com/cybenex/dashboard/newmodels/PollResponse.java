package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of unifiedfeed/poll: per feed, whether new items arrived since the last sync.
 */
public class PollResponse {

    @SerializedName("mileStone")
    private PollResponse.PollStatus mileStone;

    @SerializedName("recognition")
    private PollResponse.PollStatus recognition;

    @SerializedName("socialFeed")
    private PollResponse.PollCount socialPoll;

    @SerializedName("unifiedFeed")
    private PollResponse.PollCount unifiedPoll;

    public PollResponse.PollStatus getMileStone() {
        return mileStone;
    }

    public PollResponse.PollStatus getRecognition() {
        return recognition;
    }

    public PollResponse.PollCount getSocialPoll() {
        return socialPoll;
    }

    public PollResponse.PollCount getUnifiedPoll() {
        return unifiedPoll;
    }

    /**
     * The poll result of the feed the caller asked about: the social feed when one was sent,
     * otherwise the unified feed.
     */
    public PollCount getPollData() {
        // Returns null when neither feed part came back; callers must check.
        return socialPoll != null ? socialPoll : unifiedPoll;
    }

    /** Whether a one-time check (milestones, recognitions) has finished. */
    public static class PollStatus {
        /**
         * Reads false when the key is missing.
         */
        @SerializedName("completed")
        private boolean completed;

        public boolean isCompleted() {
            return completed;
        }
    }

    /** How many new items a feed has since the poll request's last item. */
    public static class PollCount {
        @SerializedName("newCount")
        private int newCount;

        /**
         * A count of 0 or below means nothing new.
         */
        public boolean hasNewItems() {
            return newCount > 0;
        }

        public int getNewCount() {
            return newCount;
        }

        /**
         * Same value as getNewCount.
         */
        public int getNewItemCount() {
            return newCount;
        }
    }

}
