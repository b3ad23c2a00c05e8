package com.cybenex.util;

/** The font family the app's texts are drawn in. */
public final class FontConfig {

    /**
     * A platform font family name, so no font file is bundled.
     */
    private static final String FONT_FAMILY = "sans-serif";

    private FontConfig() {
    }

    public static String getFontFamily() {
        return FONT_FAMILY;
    }
}
