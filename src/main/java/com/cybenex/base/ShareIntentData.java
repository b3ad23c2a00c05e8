package com.cybenex.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What another app shared into this one (a SEND / SEND_MULTIPLE / VIEW intent), handed to the
 * dashboard and the post screen under the extra "extra_param_result_key".
 */
public class ShareIntentData implements Parcelable {

    private String action;
    private String mimeType;
    private ArrayList<Uri> uris = new ArrayList<>();
    private String sharedPath;

    public ShareIntentData(String action, String mimeType, ArrayList<Uri> uris) {
        this.action = action;
        this.mimeType = mimeType;
        // A null list keeps the empty list from the field, so getUris() never returns null.
        if (uris != null) {
            this.uris = uris;
        }
    }

    /**
     * Reads must follow the order of writeToParcel(): action, mimeType, uris, sharedPath.
     */
    protected ShareIntentData(Parcel in) {
        action = in.readString();
        mimeType = in.readString();
        // Fills the list created at the field instead of replacing it.
        in.readTypedList(uris, Uri.CREATOR);
        sharedPath = in.readString();
    }

    public static final Creator<ShareIntentData> CREATOR = new Creator<ShareIntentData>() {
        @Override
        public ShareIntentData createFromParcel(Parcel in) {
            return new ShareIntentData(in);
        }

        @Override
        public ShareIntentData[] newArray(int size) {
            return new ShareIntentData[size];
        }
    };

    /**
     * Drops null uris and takes the shared path (the fallback file name source) from the first
     * remaining uri when none is set yet.
     */
    public void prepare() {
        // Builds a new list, so the list handed to the constructor is never changed.
        ArrayList<Uri> kept = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri != null) {
                kept.add(uri);
            }
        }
        uris = kept;
        // Set only when still null, so a path already present, including one read from a parcel,
        // is kept on repeated calls.
        if (sharedPath == null) {
            // Becomes "" when there is no uri or the first uri has no path. After prepare() the
            // path is never null.
            sharedPath = (!uris.isEmpty() && uris.get(0).getPath() != null) ? uris.get(0).getPath() : "";
        }
    }

    public String getAction() {
        return action;
    }

    public String getMimeType() {
        return mimeType;
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public String getSharedPath() {
        return sharedPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(mimeType);
        dest.writeTypedList(uris);
        dest.writeString(sharedPath);
    }
}
