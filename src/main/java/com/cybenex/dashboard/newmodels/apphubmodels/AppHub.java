package com.cybenex.dashboard.newmodels.apphubmodels;

import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.google.gson.annotations.SerializedName;

/**
 * The hub (company space) the user belongs to (hub).
 */
public class AppHub {

    @SerializedName("about")
    private String about;

    @SerializedName("website")
    private String website;

    @SerializedName("supportEmail")
    private String supportEmail;

    /**
     * Missing booleans read as false and a missing authType reads as 0.
     */
    @SerializedName("referralEnabled")
    private boolean referralEnabled;

    @SerializedName("authType")
    private int authType;

    /**
     * Null when the answer has no features object; callers must check before reading flags.
     */
    @SerializedName("features")
    private AppHub.Features features;

    /** The hub's tab setup; kept so the stored hub still holds it (SessionManager reads "tabs"). */
    @SerializedName("tabs")
    private HETab tabs;

    public String getAbout() {
        return about;
    }

    public String getWebsite() {
        return website;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public int getAuthType() {
        return authType;
    }

    public AppHub.Features getFeatures() {
        return features;
    }

    /** Features switched on for the hub. */
    public static class Features {
        /**
         * The JSON keys "feed" and "chat" map to fields with different names; keep the annotations
         * when renaming.
         */
        @SerializedName("feed")
        private boolean feedEnabled;

        @SerializedName("chat")
        private boolean chatEnabled;

        public boolean isFeedEnabled() {
            return feedEnabled;
        }

        public boolean isChatEnabled() {
            return chatEnabled;
        }
    }

}
