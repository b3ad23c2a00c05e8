package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.socialfeed.models.FeedImageItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One card of the featured pager: the item it opens (id and type, e.g. 7 = recognition), its
 * title and image, and whether it is a submission that managers may make for their reportees.
 */
public class HEFeaturedItem implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Null when the server sends no image.
     */
    @SerializedName("image")
    @Expose
    private FeedImageItem image;

    /**
     * false when the server omits it.
     */
    @SerializedName("submission")
    @Expose
    private boolean submission;

    public HEFeaturedItem() {
    }

    /**
     * Fields are read in writeToParcel's order. The image needs FeedImageItem's class loader.
     */
    protected HEFeaturedItem(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        image = in.readParcelable(FeedImageItem.class.getClassLoader());
        submission = in.readByte() != 0;
    }

    /**
     * Tidies an item read from the featured feed before it is shown: a missing title becomes empty
     * and surrounding blanks are dropped, so the carousel caption never shows "null".
     */
    public void prepare() {
        // Running it again leaves the title unchanged. Once it has run, a parcelled copy carries
        // the tidied title.
        title = title == null ? "" : title.trim();
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public FeedImageItem getImage() {
        return image;
    }

    public boolean isSubmission() {
        return submission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeString(title);
        parcel.writeParcelable(image, flags);
        parcel.writeByte((byte) (submission ? 1 : 0));
    }

    public static final Creator<HEFeaturedItem> CREATOR = new Creator<HEFeaturedItem>() {
        @Override
        public HEFeaturedItem createFromParcel(Parcel in) {
            return new HEFeaturedItem(in);
        }

        @Override
        public HEFeaturedItem[] newArray(int size) {
            return new HEFeaturedItem[size];
        }
    };
}
