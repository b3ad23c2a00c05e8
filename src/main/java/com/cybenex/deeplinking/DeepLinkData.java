/*
 * Holds a resolved deep link and carries it between screens as a Parcelable. Every map getter
 * returns a usable map even when the link had no reference or parameters.
 */
package com.cybenex.deeplinking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * What a deep link resolves to: the kind of item (contentType), its id or key (contentId, also
 * named id / entityId), a reference for reward claims, and the link's query parameters that the
 * detail request passes on.
 */
public class DeepLinkData implements Parcelable {

    @SerializedName("contentType")
    private int contentType;

    @SerializedName("contentId")
    private String contentId;

    @SerializedName("referenceId")
    private String referenceId;

    @SerializedName("params")
    private HashMap<String, String> params;

    public DeepLinkData() {
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * getId and getEntityId return the same contentId as getContentId.
     */
    public String getId() {
        return contentId;
    }

    public String getEntityId() {
        return contentId;
    }

    /** The reference of a reward claim link, as request parameters. */
    public Map<String, String> getReferenceId() {
        // Builds a fresh map on each call: referenceId "R1" gives {reference=R1}, and a null
        // referenceId gives an empty map.
        Map<String, String> reference = new HashMap<>();
        if (referenceId != null) {
            reference.put("reference", referenceId);
        }
        return reference;
    }

    public Map<String, String> getParams() {
        // When no params were parsed, a new empty map is returned, so additions to it are not kept
        // in this object.
        return params != null ? params : new HashMap<String, String>();
    }

    public Map<String, String> getQueryParams() {
        return getParams();
    }

    public Map<String, String> getParameters() {
        return getParams();
    }

    @SuppressWarnings("unchecked")
    protected DeepLinkData(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them; changing one side without
        // the other misreads the parcel.
        contentType = in.readInt();
        contentId = in.readString();
        referenceId = in.readString();
        // params was written with writeSerializable, so it comes back as a HashMap or null.
        params = (HashMap<String, String>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentType);
        dest.writeString(contentId);
        dest.writeString(referenceId);
        dest.writeSerializable(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeepLinkData> CREATOR = new Creator<DeepLinkData>() {
        @Override
        public DeepLinkData createFromParcel(Parcel in) {
            return new DeepLinkData(in);
        }

        @Override
        public DeepLinkData[] newArray(int size) {
            return new DeepLinkData[size];
        }
    };
}
