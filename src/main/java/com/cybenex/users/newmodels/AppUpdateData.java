package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * The latest app version for a platform and whether updating is required.
 */
public class AppUpdateData {

    @SerializedName("version")
    private String version;

    /**
     * A missing key leaves this false, so updating is then optional.
     */
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    /**
     * Null when the server sends no link.
     */
    @SerializedName("url")
    private String url;

    public String getVersion() {
        return version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }
}
