package com.cybenex.autolinklibrary;

/**
 * Kinds of auto-linked text. SocialFeedDataModel.applyLinks handles the modes in this order.
 */
public enum LinkMode {
    /**
     * Keep this declaration order in step with the order in which applyLinks handles the modes.
     */
    MODE_HASHTAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL,
    MODE_CUSTOM
}
