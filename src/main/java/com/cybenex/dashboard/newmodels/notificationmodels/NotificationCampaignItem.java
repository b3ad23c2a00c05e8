/*
 * Holds one campaign item. Gson fills id, type and the raw data, and the setters attach the
 * decoded payload and the notification id afterwards. All the attached fields are transient, so a
 * JSON copy drops them, but the class parcels them explicitly so they survive being passed through
 * a Parcel. Four payloads travel as nested Parcelables and two as JSON strings, in an order the
 * Parcel constructor mirrors.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

/**
 * One item of a campaign. type is "content", "social", "survey", "hubUser", "reward" or
 * "social-channel"; data holds the raw payload, which the view model turns into the matching typed
 * field and tags with the campaign's notification id.
 */
public class NotificationCampaignItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private JsonElement data;

    /**
     * Transient like the payloads: after a Gson parse it is 0 until setNotificationId is called,
     * yet it is kept across parcelling.
     */
    private transient int notificationId;
    private transient Content content;
    private transient SocialFeedDataModel socialFeed;
    /**
     * Stored as interaction but returned by getSurvey(); both names refer to this one object.
     */
    private transient InteractionDetailsModel interaction;
    private transient UserData userData;
    /**
     * Returned by getReward() and set through setRewardClaim.
     */
    private transient RewardClaim rewardClaim;
    private transient SocialChannelModel socialChannel;

    public NotificationCampaignItem() {
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public JsonElement getData() {
        return data;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }

    public void setSocialFeed(SocialFeedDataModel socialFeed) {
        this.socialFeed = socialFeed;
    }

    /** The survey of a "survey" item. */
    public InteractionDetailsModel getSurvey() {
        return interaction;
    }

    public void setInteraction(InteractionDetailsModel interaction) {
        this.interaction = interaction;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /** The claim of a "reward" item. */
    public RewardClaim getReward() {
        return rewardClaim;
    }

    public void setRewardClaim(RewardClaim rewardClaim) {
        this.rewardClaim = rewardClaim;
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public void setSocialChannel(SocialChannelModel socialChannel) {
        this.socialChannel = socialChannel;
    }

    protected NotificationCampaignItem(Parcel in) {
        id = in.readInt();
        type = in.readString();
        // A null string stands for missing data; any other string is parsed back into a
        // JsonElement.
        String raw = in.readString();
        data = raw == null ? null : JsonParser.parseString(raw);
        notificationId = in.readInt();
        // readParcelable needs a class loader that can find the concrete class, and a payload
        // written as null comes back as null.
        content = in.readParcelable(Content.class.getClassLoader());
        socialFeed = in.readParcelable(SocialFeedDataModel.class.getClassLoader());
        interaction = in.readParcelable(InteractionDetailsModel.class.getClassLoader());
        rewardClaim = in.readParcelable(RewardClaim.class.getClassLoader());
        // These two go as JSON through NotificationDetails rather than as Parcelables; a null
        // string restores null.
        userData = NotificationDetails.fromJson(in.readString(), UserData.class);
        socialChannel = NotificationDetails.fromJson(in.readString(), SocialChannelModel.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field: id, type, data,
        // notificationId, the four Parcelables, then the two JSON strings.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(data == null ? null : data.toString());
        dest.writeInt(notificationId);
        // writeParcelable accepts null, so only the payload that matches type needs to be set.
        dest.writeParcelable(content, flags);
        dest.writeParcelable(socialFeed, flags);
        dest.writeParcelable(interaction, flags);
        dest.writeParcelable(rewardClaim, flags);
        dest.writeString(NotificationDetails.toJson(userData));
        dest.writeString(NotificationDetails.toJson(socialChannel));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationCampaignItem> CREATOR = new Creator<NotificationCampaignItem>() {
        @Override
        public NotificationCampaignItem createFromParcel(Parcel in) {
            return new NotificationCampaignItem(in);
        }

        @Override
        public NotificationCampaignItem[] newArray(int size) {
            return new NotificationCampaignItem[size];
        }
    };
}
