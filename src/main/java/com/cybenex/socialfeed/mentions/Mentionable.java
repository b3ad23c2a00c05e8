package com.cybenex.socialfeed.mentions;

/**
 * Something that can be mentioned in post or comment text (a user).
 */
public interface Mentionable {

    /** How much of a mention is shown in the text. */
    enum DisplayMode {
        FULL,
        PARTIAL,
        NONE
    }

    /** The text the mention shows. */
    String getDisplayText();

    /** The id the mention refers to; it is the same for every display mode. */
    int getMentionId(DisplayMode mode);

    /**
     * RichEditText compares this with the span's text to detect an edited mention.
     */
    String getName();
}
