package com.cybenex.dashboard.newmodels;

import android.app.Activity;
import com.cybenex.content.new_models.Content;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the unified feed. From the server it carries a type name ("social", "survey",
 * or content) and the raw data; after parsing, type holds the row kind the feed adapters switch on
 * (0 content, 8 social, 9 survey, 11 sort header, 12 featured, 13 loader, 18 error).
 */
public class UnifiedFeed {

    @SerializedName("type")
    private String typeName;

    /**
     * Left in Gson's generic form (maps, lists, numbers as doubles) so it can be converted
     * according to typeName.
     */
    @SerializedName("data")
    private Object data;

    /**
     * Transient fields are skipped by Gson. They are never filled from the server, never written
     * out, and must be set after parsing.
     */
    private transient int type;

    private transient SocialFeedDataModel socialFeed;

    private transient Content content;

    private transient InteractionDetailsModel interaction;

    private transient StickyHeader stickyHeader;

    private transient Throwable errorData;

    public String getTypeName() {
        return typeName;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public InteractionDetailsModel getInteraction() {
        return interaction;
    }

    public void setInteraction(InteractionDetailsModel interaction) {
        this.interaction = interaction;
    }

    public StickyHeader getStickyHeader() {
        return stickyHeader;
    }

    public void setStickyHeader(StickyHeader stickyHeader) {
        this.stickyHeader = stickyHeader;
    }

    public Throwable getErrorData() {
        return errorData;
    }

    public void setErrorData(Throwable errorData) {
        this.errorData = errorData;
    }

    /**
     * Keeps the post and builds its list-mode text (links, mentions) with the activity.
     */
    public void setSocialFeed(Activity activity, SocialFeedDataModel socialFeed) {
        this.socialFeed = socialFeed;
        // With a null post or activity, the post is still stored but its text is not built.
        if (socialFeed != null && activity != null) {
            socialFeed.buildRawSpannedText(activity, true);
        }
    }

}
