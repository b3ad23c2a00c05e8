package com.cybenex.dashboard.newmodels.apppermissionmodels;

import com.google.gson.annotations.SerializedName;

/**
 * What the signed-in user may do in this hub (user/apppermission).
 */
public class AppPermissions {

    /**
     * Each Permission is null when its key is missing, so check before calling isEnabled or
     * isVisible.
     */
    @SerializedName("posts")
    private AppPermissions.Permission postsPermission;

    @SerializedName("userPosts")
    private AppPermissions.Permission userPostsPermission;

    @SerializedName("recognition")
    private AppPermissions.Permission recognitionPermission;

    @SerializedName("content")
    private AppPermissions.Permission contentPermission;

    public AppPermissions.Permission getPostsPermission() {
        return postsPermission;
    }

    public AppPermissions.Permission getUserPostsPermission() {
        return userPostsPermission;
    }

    public AppPermissions.Permission getRecognitionPermission() {
        return recognitionPermission;
    }

    public AppPermissions.Permission getContentPermission() {
        return contentPermission;
    }

    /** Whether a feature is switched on for the user and whether it is shown at all. */
    public static class Permission {
        /**
         * The two flags are independent, and each reads false when missing from the answer.
         */
        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("visible")
        private boolean visible;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isVisible() {
            return visible;
        }
    }

}
