/*
 * Gson fills the API fields, and the joined flag is then derived from member and subscribed in one
 * of two ways: refresh() and prepare() only ever turn joined on, while notifyChanged() recomputes
 * it from those two alone, so it can turn off after a leave. isJoinable combines joined, the
 * pending status and the two membership switches into the single test the screens use. The Parcel
 * form carries the API fields plus the selection and view type, with ten booleans packed into one
 * array whose order both Parcel methods must share.
 */
package com.cybenex.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.models.FeedImageItem;
import com.google.gson.annotations.SerializedName;

/**
 * A social channel (a group feed users can join). status 1 means the join request is pending;
 * joined is derived in refresh() from membership and subscription.
 */
public class SocialChannelModel implements Parcelable, Refreshable {

    @SerializedName("id")
    private int id;
    @SerializedName("channelId")
    private int channelId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private FeedImageItem image;
    @SerializedName("icon")
    private FeedImageItem icon;
    @SerializedName("status")
    private int status;
    @SerializedName("global")
    private boolean global;
    @SerializedName("member")
    private boolean member;
    @SerializedName("subscribed")
    private boolean subscribed;
    @SerializedName("joined")
    private boolean joined;
    @SerializedName("leaveAllowed")
    private boolean leaveAllowed;
    @SerializedName("defaultChannel")
    private boolean defaultChannel;
    @SerializedName("membershipEnabled")
    private boolean membershipEnabled;
    @SerializedName("subscribable")
    private boolean subscribable;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("details")
    private ChannelDetails details;
    @SerializedName("socialType")
    private int socialType;

    /** Local state of list screens: not sent by the API. */
    private transient int viewType;
    /**
     * Not written to the Parcel, so a copy passed between screens always starts with loading
     * false.
     */
    private transient boolean loading;
    private transient boolean selected;

    public SocialChannelModel() {
    }

    /** Joined when the user is a member or has subscribed. */
    @Override
    public void refresh() {
        // ORing in the current value means this never clears joined: a server joined=true with
        // member and subscribed both false stays true.
        joined = joined || member || subscribed;
    }

    public void prepare() {
        // Same effect as refresh(), for callers that prepare each item after parsing.
        refresh();
    }

    /** Recomputes the derived state after a field was changed in place. */
    public void notifyChanged() {
        // Unlike refresh(), drops the earlier value: with member and subscribed both false, joined
        // becomes false even if the server sent true.
        joined = member || subscribed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The channel id, -1 when the item stands for no channel ("all"). */
    public int getChannelId() {
        // channelId wins when nonzero, then id; for example channelId 0 and id 12 give 12,
        // channelId 5 gives 5 whatever id is, and both 0 give -1.
        return channelId != 0 ? channelId : (id != 0 ? id : -1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public FeedImageItem getImage() {
        return image;
    }

    public FeedImageItem getIcon() {
        // Falls back to the main image, so a channel sent without an icon still shows a picture.
        return icon != null ? icon : image;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPending() {
        // Any other status, such as 0 or 2, counts as not pending.
        return status == 1;
    }

    public boolean isSubscriptionPending() {
        return isPending();
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public Boolean isMember() {
        // Boxed from a primitive field, so it is never null.
        return member;
    }

    /** The user can join: the channel takes members or subscribers and the user is not in yet. */
    public boolean isJoinable() {
        // For example subscribable true, joined false but status 1 gives false, because a pending
        // request blocks a second join.
        return (membershipEnabled || subscribable) && !joined && !isPending();
    }

    public boolean canSubscribe() {
        // Looks only at the subscription, so a member who has not subscribed can still subscribe.
        return subscribable && !subscribed;
    }

    public int getSocialType() {
        return socialType;
    }

    public String getIconUrl() {
        FeedImageItem item = getIcon();
        // Null only when neither icon nor image was sent.
        return item != null ? item.getUrl() : null;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public Boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isLeaveAllowed() {
        return leaveAllowed;
    }

    public boolean isDefaultChannel() {
        return defaultChannel;
    }

    public boolean isMembershipEnabled() {
        return membershipEnabled;
    }

    public boolean isSubscribable() {
        return subscribable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ChannelDetails getDetails() {
        return details;
    }

    public ChannelDetails getChannelDetails() {
        return details;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Kind (0 = public) and the label shown for a channel. */
    public static class ChannelDetails implements Parcelable {
        @SerializedName("type")
        private int type;
        @SerializedName("label")
        private String label;

        public ChannelDetails() {
        }

        /**
         * Reads type then label, the order writeToParcel writes them.
         */
        protected ChannelDetails(Parcel in) {
            type = in.readInt();
            label = in.readString();
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChannelDetails> CREATOR = new Creator<ChannelDetails>() {
            @Override
            public ChannelDetails createFromParcel(Parcel in) {
                return new ChannelDetails(in);
            }

            @Override
            public ChannelDetails[] newArray(int size) {
                return new ChannelDetails[size];
            }
        };
    }

    protected SocialChannelModel(Parcel in) {
        // Every read must mirror writeToParcel field for field; a value read out of order shifts
        // all the values after it.
        id = in.readInt();
        channelId = in.readInt();
        name = in.readString();
        description = in.readString();
        image = in.readParcelable(FeedImageItem.class.getClassLoader());
        icon = in.readParcelable(FeedImageItem.class.getClassLoader());
        status = in.readInt();
        // The array length must match the ten booleans written, so adding a flag means changing
        // this size, the index list below and the written array together.
        boolean[] flags = new boolean[10];
        in.readBooleanArray(flags);
        global = flags[0];
        member = flags[1];
        subscribed = flags[2];
        joined = flags[3];
        leaveAllowed = flags[4];
        defaultChannel = flags[5];
        membershipEnabled = flags[6];
        subscribable = flags[7];
        hidden = flags[8];
        // selected is transient to Gson yet kept here, so a selection survives being passed
        // between screens.
        selected = flags[9];
        details = in.readParcelable(ChannelDetails.class.getClassLoader());
        // viewType and socialType come last, after the nested details object.
        viewType = in.readInt();
        socialType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(channelId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(icon, flags);
        dest.writeInt(status);
        // Index order here is the one the Parcel constructor unpacks: global at 0 through selected
        // at 9.
        dest.writeBooleanArray(new boolean[]{global, member, subscribed, joined, leaveAllowed, defaultChannel,
                membershipEnabled, subscribable, hidden, selected});
        dest.writeParcelable(details, flags);
        dest.writeInt(viewType);
        dest.writeInt(socialType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SocialChannelModel> CREATOR = new Creator<SocialChannelModel>() {
        @Override
        public SocialChannelModel createFromParcel(Parcel in) {
            return new SocialChannelModel(in);
        }

        @Override
        public SocialChannelModel[] newArray(int size) {
            return new SocialChannelModel[size];
        }
    };
}
