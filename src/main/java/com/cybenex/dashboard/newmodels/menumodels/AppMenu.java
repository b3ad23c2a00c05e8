/*
 * Models one home-menu row, either parsed by Gson from the server or built and adjusted on the
 * device through its setters. The annotated fields carry the server's description of the row, and
 * the fields without annotations hold extra row state. A row can nest further rows in subMenus,
 * and hasSubMenus() decides whether it behaves as a group. Parcelling goes through one JSON
 * string, so what survives a round trip is exactly what this class's Gson mapping can write and
 * read.
 */
package com.cybenex.dashboard.newmodels.menumodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.base.model.SocialChannelModel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One entry of the home menu (menu). Server menus carry type/subType (15 with subType 4 or 5: a
 * social channel group, 6: leaderboards); child entries are built on the device for channels and
 * leaderboards, and status 1/2/3 marks a loading, error or empty placeholder row.
 */
public class AppMenu implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("label")
    private String label;

    @SerializedName("type")
    private int type;

    @SerializedName("subType")
    private int subType;

    @SerializedName("themeColor")
    private String themeColor;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("canSubmit")
    private boolean canSubmit;

    @SerializedName("recognize")
    private boolean recognize;

    @SerializedName("options")
    private AppMenuOptions options;

    @SerializedName("filters")
    private AppMenuFilters filters;

    /**
     * Nested model parsed along with the rest of the row; setSocialChannel can replace it after
     * parsing.
     */
    @SerializedName("socialChannel")
    private SocialChannelModel socialChannel;

    /**
     * Rows of this same type, so a tree of any depth parses and parcels recursively; null when the
     * key is absent.
     */
    @SerializedName("subMenus")
    private ArrayList<AppMenu> subMenus;

    /**
     * Starts with the server's value; setBadgeCount lets a later count overwrite it.
     */
    @SerializedName("badgeCount")
    private int badgeCount;

    @SerializedName("socialType")
    private int socialType;

    /**
     * The fields below have no annotation, yet Gson still reads and writes them under their own
     * field names, so they survive parcelling and would also be filled if the server sent keys
     * with those names.
     */
    private boolean expandable;

    private boolean child;

    private int position;

    private int status;

    private boolean loading;

    /**
     * Has a getter but no setter, so it only takes a value through JSON, the parcel round trip
     * included.
     */
    private boolean pending;

    private boolean leaderboard;

    /**
     * score and rank are kept as text and only have setters here.
     */
    private String score;

    private String rank;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isRecognize() {
        return recognize;
    }

    public void setRecognize(boolean recognize) {
        this.recognize = recognize;
    }

    public AppMenuOptions getOptions() {
        return options;
    }

    public AppMenuFilters getFilters() {
        return filters;
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    public void setSocialChannel(SocialChannelModel socialChannel) {
        this.socialChannel = socialChannel;
    }

    public ArrayList<AppMenu> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(ArrayList<AppMenu> subMenus) {
        this.subMenus = subMenus;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isPending() {
        return pending;
    }

    public void setLeaderboard(boolean leaderboard) {
        this.leaderboard = leaderboard;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * False when the key is missing, because Gson leaves an absent primitive at its default.
     */
    public boolean canSubmit() {
        return canSubmit;
    }

    /** A group entry: it has sub-menus now, or they are loaded when it is opened (expandable). */
    public boolean hasSubMenus() {
        // Example: expandable true with subMenus null counts as a group; expandable false with an
        // empty or null list does not. Since expandable is checked first, the list is not looked
        // at for expandable rows.
        return expandable || (subMenus != null && !subMenus.isEmpty());
    }

    /** Content filters a menu opens its list with. */
    public static class AppMenuFilters {
        /**
         * Boxed types let an absent filter stay null, which a caller can tell apart from an
         * explicit zero.
         */
        @SerializedName("categories")
        private ArrayList<Integer> categories;

        @SerializedName("postedBy")
        private Integer postedBy;

        @SerializedName("contentSort")
        private Integer contentSort;

        public ArrayList<Integer> getCategories() {
            return categories;
        }

        public Integer getPostedBy() {
            return postedBy;
        }

        public Integer getContentSort() {
            return contentSort;
        }
    }

    // Parcelled as its JSON form, so every serialized field travels with it.
    @Override
    public int describeContents() {
        // Returns zero because only a string goes into the parcel, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one JSON string, nested sub-menus, options and social channel
        // included; the unannotated state fields go too, because none of them is transient.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AppMenu> CREATOR = new Creator<AppMenu>() {
        @Override
        public AppMenu createFromParcel(Parcel in) {
            // Rebuilds every field from that one string, so a new field needs no parcel code as
            // long as Gson can write and read its type.
            return new Gson().fromJson(in.readString(), AppMenu.class);
        }

        @Override
        public AppMenu[] newArray(int size) {
            return new AppMenu[size];
        }
    };

}
